package com.zennerix.util;

import com.zennerix.restapi.Responses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Class for providing Objects that are stored in the system.
 * This is a collection that will not store duplicate objects in the list.
 * The object that implements Identifiable with a different object must
 * provide a unique String identifier.
 * @param <T> Data Model (DM) object that implements Identifiable interface.
 */
public class UniqueList<T extends Responses.Identifiable> extends ArrayList<T> {
    // Keep track set of ids for this list used to ensure this list is unique.
    private Set<String> m_idSet;



    /**
     * m_idSet holds the getId() of every element. add() rejects duplicates by getId(), while the
     * lookups match with includesIdentifier().
     */
    public UniqueList(int capacity) {
        super(capacity);

        m_idSet = new HashSet<String>();
    }
    public UniqueList() {
        super();

        m_idSet = new HashSet<String>();
    }

    /**
     * Finds Identifiable object in this UniqueList that has the desired id.
     * @param theDesiredId The Unique Id for the object to be found.
     * @return Identifiable object in this list that has the desired id or null if no
     * object with the desired id is found in this UniqueList.
     */
    public T getByUniqueId(final String theDesiredId) {
        // A linear scan that returns the first element matching the id.
        for(Object anObject : this) {
            if(anObject instanceof Responses.Identifiable) {
                final Responses.Identifiable aDMObject =
                        (Responses.Identifiable)anObject;

                if(aDMObject.includesIdentifier(theDesiredId)) {
                    return (T)aDMObject;
                }
            }
        }

        return null;
    }


    /**
     * The index counts every element, so it can be passed straight to get(int).
     */
    public int getIndexForId(final String theDesiredId) {
        int index =0;
        for(Object anObject : this) {
            if(anObject instanceof Responses.Identifiable) {
                final Responses.Identifiable aDMObject =
                        (Responses.Identifiable)anObject;

                if(aDMObject.includesIdentifier(theDesiredId)) {
                    return index;
                }
            }
            index++;
        }

        return -1;
    }

    /**
     * Only the first match is removed.
     */
    public void removeById(final String theDesiredId) {
        for(Object anObject : this) {
            if(anObject instanceof Responses.Identifiable) {

                final Responses.Identifiable aDMObject =
                        (Responses.Identifiable)anObject;

                if(aDMObject.includesIdentifier(theDesiredId)) {
                    this.remove(anObject);
                    // Returning right after the removal matters: stepping the iterator after a
                    // structural change throws ConcurrentModificationException.
                    return;
                }
            }
        }

    }

    /**
     * Add methods that the Object being stored should also be Identifiable
     * @param theNewDataModelObject
     * @return true if theNewDataModelObject is added to the UniqueList.
     */
    @Override
    public boolean add(T theNewDataModelObject) {
        boolean success = false;

        // Null and already-present ids are rejected with false, and the list is left unchanged.
        if(theNewDataModelObject != null &&
        		m_idSet.contains(theNewDataModelObject.getId()) == false) {
        	m_idSet.add(theNewDataModelObject.getId());
        	
            success = super.add(theNewDataModelObject);
        }

        return success;
    }

    @Override
    public void add(int theIndex, T theNewDataModelObject) {
        // A null element is ignored.
        if(theNewDataModelObject == null) {
        	return;
        }

        // An element whose id is already present is removed first by id. theIndex then
        // applies to the list after that removal.
        if(m_idSet.contains(theNewDataModelObject.getId())) {
        	// remove the existing item
        	removeById(theNewDataModelObject.getId());
        }
        
        m_idSet.add(theNewDataModelObject.getId());

        super.add(theIndex, theNewDataModelObject);
    }

    
    @Override
    public T remove(int index) {
        // get() throws for a bad index before the id set is touched.
        T anObject = get(index);
        
        m_idSet.remove(anObject.getId());

        return super.remove(index);
    }

    
    @Override
    public boolean remove(Object object) {
    	// TODO: Should we throw an exception here?  This should never happen!
    	if(!(object instanceof Responses.Identifiable)) {
    		return false;
    	}
    	
    	Responses.Identifiable anIdentifiable = (Responses.Identifiable)object;
    	
    	// Remove it from the real list.
    	if(!super.remove(object)) {
    		return false;
    	}
    	
        // The result reflects whether the id was present in the set.
        return m_idSet.remove(anIdentifiable.getId());
    }
    
    

    /**
     * Adds all objects contained within theDataModelCollection to this
     * UniqueList.
     * @param theDataModelCollection Collection of objects that implements
     * Identifiable object, or null.
     * @return The number of objects from theDataModelCollection that could
     * not be added to this UniqueList because of duplicate identifiers.
     */
    public int addAllGetFailedCount(final Collection theDataModelCollection) {

        // A null collection counts as 0 failures. Non-Identifiable elements are skipped and are
        // not counted as failures.
        int aNumberFailed = 0;

        if(theDataModelCollection == null) {
            return 0;
        }

        for(Object anObject : theDataModelCollection) {
            if(anObject instanceof Responses.Identifiable) {

                final Responses.Identifiable anIdentifiable =
                        (Responses.Identifiable)anObject;

                final boolean success = this.add((T)anIdentifiable);

                if(success == false) {
                    ++aNumberFailed;
                }
            }
        }

        return aNumberFailed;
    }

    @Override
    public boolean addAll(Collection dataModelCollection) {
        // A null collection returns false without touching the list.
        if(dataModelCollection == null) {
            return false;
        }
        final int aSizeBefore = size();
        addAllGetFailedCount(dataModelCollection);
        return size() != aSizeBefore;
    }

    @Override
    public void clear() {
    	// Both the list and the id set are cleared, so previously seen ids can be added again.
    	super.clear();
    	
        m_idSet.clear();
    }
}
