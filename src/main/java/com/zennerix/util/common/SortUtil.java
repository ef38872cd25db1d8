/*
 * Sorts a list in place by first name, then last name, using case-sensitive String comparison.
 */
package com.zennerix.util.common;

import java.util.Comparator;
import java.util.List;

public class SortUtil {
    private static final String TAG = SortUtil.class.getSimpleName();

    public interface FullNameSortable {
        public String sortableFirstName();
        public String sortableLastName();
    }

    public static void sortByFullNameAscending(List<? extends FullNameSortable> sortableList) {

        Comparator<FullNameSortable> stringComparator = new Comparator<FullNameSortable>() {
            @Override
            public int compare(FullNameSortable o1, FullNameSortable o2) {
                String seedFirstName = o1.sortableFirstName();
                String seedLastName = o1.sortableLastName();

                String compareFirstName = o2.sortableFirstName();
                String compareLastName = o2.sortableLastName();

                // Last names are compared only when first names are equal: Anna Smith sorts after
                // Anna Jones, and both after Adam Zane. Neither name may be null, and uppercase
                // letters sort before lowercase ones.
                if (seedFirstName.equals(compareFirstName)) {
                    return seedLastName.compareTo(compareLastName);
                } else {
                    return seedFirstName.compareTo(compareFirstName);
                }
            }
        };
        sortableList.sort(stringComparator);
    }
}
