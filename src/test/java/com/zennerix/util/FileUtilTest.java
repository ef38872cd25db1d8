/*
 * Exercises FileUtil against real files in Robolectric's sandboxed storage. It covers copying,
 * moving with its two path forms, the cache and upload path builders, deletion of debug logs by
 * age, and building a LocalPhoto from a file path.
 */
package com.zennerix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zennerix.model.photo.LocalPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    /**
     * Creates missing parent directories before writing, so a path can sit in a directory FileUtil
     * has not made yet; it returns the same File so callers can chain it.
     */
    private File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void copyAndMoveWorkOnRealFiles() throws IOException {
        File dir = new File(FileUtil.getPrivateExternalZenneRixDirectory(), "test_src");
        File source = write(new File(dir, "a.jpg"), "jpeg bytes");
        String uploads = FileUtil.getUploadPath();

        // copyFile takes two whole paths and reports success as a boolean; a missing source gives
        // false rather than an exception.
        assertTrue(FileUtil.copyFile(source.getPath(), dir + "/copy.jpg"));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(dir, "copy.jpg").toPath()));
        assertFalse(FileUtil.copyFile(dir + "/missing.jpg", dir + "/never.jpg"));

        // A camera photo stays where it is; a story file is moved.
        assertTrue(FileUtil.moveFile(dir.getPath(), "a.jpg", uploads, false));
        assertTrue(source.exists());
        assertTrue(new File(uploads, "a.jpg").exists());
        File story = write(new File(dir, "story.mp4"), "story");
        assertTrue(FileUtil.moveFile(dir.getPath(), "story.mp4", uploads, true));
        assertFalse(story.exists());
        // Reading the moved file's text back checks that the move kept the content, not only the
        // name.
        assertEquals("story", new String(Files.readAllBytes(new File(uploads, "story.mp4").toPath()), "UTF-8"));

        // With an empty file name both paths are whole file paths.
        assertTrue(FileUtil.moveFile(dir + "/copy.jpg", "", uploads + "/renamed.jpg", false));
        assertTrue(new File(uploads, "renamed.jpg").exists());
    }

    @Test
    public void cachePathsUseTheFileName() {
        String cacheDir = FileUtil.getPrivateTempCacheDirectory();
        assertTrue(new File(cacheDir).isDirectory());
        // Only the last path segment is kept, so a full path and a bare name map to the same cache
        // file, and null gives null instead of throwing.
        assertEquals(cacheDir + "/clip.mp4", FileUtil.getFullTempCachePathForFilename("/somewhere/else/clip.mp4"));
        assertEquals(cacheDir + "/clip.mp4", FileUtil.getFullTempCachePathForFilename("clip.mp4"));
        assertNull(FileUtil.getFullTempCachePathForFilename(null));
        assertEquals(FileUtil.getUploadPath() + "/d.m4a", FileUtil.getFullUploadPathForFilename("/x/d.m4a"));
        // The query after the extension is not part of the result: a URL ending in clip.mp4?x=1
        // gives mp4.
        assertEquals("mp4", FileUtil.getFilenameExtension("https://host/a/clip.mp4?x=1"));
        assertTrue(FileUtil.generateNewCacheVideoFile().getPath().startsWith(cacheDir + "/VID_"));
        assertTrue(FileUtil.generateNewStoryDictationFile("m4a").getName().endsWith(".m4a"));
    }

    @Test
    public void oldDebugLogsAreDeleted() throws IOException {
        File oldLog = write(new File(FileUtil.getDebugLogsDirectory(), "old.txt"), "old");
        File newLog = write(new File(FileUtil.generateDebugLogFile()), "new");
        // Backdating by 13 hours makes this log old enough for checkCleanUpOldLogs to delete,
        // while the newly generated log survives; the test only shows that the cut-off lies
        // between zero and 13 hours.
        assertTrue(oldLog.setLastModified(System.currentTimeMillis() - 13 * 60 * 60 * 1000L));
        FileUtil.checkCleanUpOldLogs();
        assertFalse(oldLog.exists());
        assertTrue(newLog.exists());
    }

    @Test
    public void localPhotoDescribesTheFile() {
        LocalPhoto video = FileUtil.generateLocalPhotoFromFilepath(RuntimeEnvironment.getApplication(), true, "/up/clip.mp4", "local-1");
        assertEquals("local-1", video.photo_id);
        assertEquals("clip.mp4", video.filename);
        // path holds the parent directory and photoUri the whole path; true with an mp4 name gives
        // a video, and false with a jpg name does not.
        assertEquals("/up", video.path);
        assertEquals("/up/clip.mp4", video.photoUri);
        assertTrue(video.isVideo());
        assertFalse(FileUtil.generateLocalPhotoFromFilepath(RuntimeEnvironment.getApplication(), false, "/up/a.jpg", "2").isVideo());
    }
}
