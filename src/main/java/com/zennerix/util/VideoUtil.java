/*
 * Static helpers for local video files: they read metadata through MediaMetadataRetriever,
 * register a file in the MediaStore, and rewrite MP4 files with mp4parser to strip audio, add
 * audio, cut time sections or repair an oversized first sample duration. They also download a
 * video through DownloadManager with a broadcast receiver and build FileProvider URIs. The editing
 * methods do their work on a thread from ThreadUtil and report through VideoEditingCallback; most
 * outcomes are posted back to the main thread. Both trim methods snap their cut times with
 * correctTimeToSyncSample, and verifyVideoFormatForShare runs trimVideoToTimes over the whole
 * video. The only shared mutable state is the static reference to the most recent download
 * receiver.
 */
package com.zennerix.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MediaBox;
import com.coremedia.iso.boxes.MediaInformationBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.SampleTableBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.zennerix.ZenneRixApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class VideoUtil
{
	private final static String TAG = VideoUtil.class.getSimpleName();

	/**
	 * Opens a retriever on a file URI, reads the duration key as a millisecond string and releases
	 * the retriever in the finally block. If the key is absent, parseLong receives null and throws
	 * NumberFormatException, which reaches the caller after the release.
	 */
	public static long getVideoFileDurationMilliseconds(final Context context, final String localVideoPath)
	{
		File videoFile = new File(localVideoPath);
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		retr.setDataSource(context, Uri.fromFile(videoFile));
		long videoDuration;
		try
		{
			videoDuration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		}
		finally
		{
			try { retr.release(); } catch (IOException ignored) { }
		}
		return videoDuration;
	}

	/**
	 * Divides the container's frame count by the duration in seconds and truncates the result. If
	 * the frame count key is absent or not positive, it returns the fixed fallback instead.
	 */
	public static long getVideoFrameRate(final Context context, final String localVideoPath)
	{
		File videoFile = new File(localVideoPath);
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		retr.setDataSource(context, Uri.fromFile(videoFile));
		long videoFrameCount = 0;
		try
		{
			String frameCount = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);

			if (frameCount != null)
			{
				videoFrameCount = Long.parseLong(frameCount);
			}
		}
		finally
		{
			// Determine frame rate for Trimming:
			try { retr.release(); } catch (IOException ignored) { }
		}

		// This opens a second retriever on the same file, because the first one has already been
		// released.
		long videoDurationMills = getVideoFileDurationMilliseconds(context, localVideoPath);

		if (videoFrameCount > 0)
		{
			// Worked example: 300 frames over 10000 ms gives 300 / 10.0 = 30. With 299 frames the
			// quotient is 29.9, and the int cast truncates it to 29.
			return (int)(videoFrameCount / (videoDurationMills / 1000f));
		}

		return 24; // Assume 24 frames per second if we can't read it...
	}

	/**
	 * Returns the rotation key as a float, in the degrees stored by the container. An absent key
	 * makes parseFloat receive null, which throws NullPointerException after the release.
	 */
	public static float getVideoFileRotation(final Context context, final String localVideoPath)
	{
		File videoFile = new File(localVideoPath);
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		retr.setDataSource(context, Uri.fromFile(videoFile));
		float videoRotation;
		try
		{
			videoRotation = Float.parseFloat(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		}
		finally
		{
			try { retr.release(); } catch (IOException ignored) { }
		}

		return videoRotation;
	}

	/**
	 * msTime is in milliseconds and is multiplied by 1000 because getFrameAtTime takes
	 * microseconds; for example, 1500 ms becomes 1,500,000 µs. OPTION_CLOSEST asks for the frame
	 * nearest that time rather than the nearest sync frame.
	 */
	public static Bitmap getVideoFrameAtMilliseconds(final Context context, final String localVideoPath, final long msTime)
	{
		File videoFile = new File(localVideoPath);
		MediaMetadataRetriever retr = new MediaMetadataRetriever();

		retr.setDataSource(context, Uri.fromFile(videoFile));

		retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

		// Returns bitmap from interval in microseconds
		Bitmap bitmap = retr.getFrameAtTime(msTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
		try { retr.release(); } catch (IOException ignored) { }

		return bitmap;
	}

	/**
	 * Registers the file path with the external video store and returns the last segment of the
	 * new row URI, or "" when the store takes no row (newer systems refuse a file path).
	 */
	public static String addVideoFileToContentResolver(final String filepath, final long videoDuration)
	{
		// Add video recording to Video Store
		ContentResolver resolver = ZenneRixApp.getAppContext().getContentResolver();
		// The row points at the file by its absolute path in the DATA column and carries the
		// duration the caller already measured.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, filepath);
		values.put(MediaStore.Video.Media.DURATION, videoDuration);

		Uri videoUri;
		try
		{
			videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		}
		catch (IllegalArgumentException e)
		{
			Log.e(TAG, "ERROR: video not added to the media store: " + e.getLocalizedMessage());
			return "";
		}

		if (videoUri != null)
		{
			// The last path segment of an inserted row URI is its row id; for example,
			// ".../video/media/42" gives "42".
			return videoUri.getLastPathSegment();
		}

		return "";
	}


	/**
	 * @param videoFilename  filename with full path
	 * @param actionCallback - callback to be run on the completion of removing audio from the video
	 */
	public static void removeSoundFromVideo(final Context context, final String videoFilename, final VideoEditingCallback actionCallback)
	{
		// All of the work runs off the caller's thread. Success and exceptions are posted to the
		// main thread, but the early failures below call onFailed directly on the worker thread.
		ThreadUtil.executeOnNewThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					File exsists = new File(videoFilename);

					// A missing input reports onFailed from the worker thread and writes nothing.
					if (exsists.exists())
					{
					}
					else
					{
						actionCallback.onFailed(videoFilename, "Video File not found.");
						return;
					}

					// The output name drops the last six characters of the input path and appends
					// "silent.mp4"; for example, "clip_1.mp4" becomes "clipsilent.mp4".
					String outputMP4FileName = videoFilename.substring(0, videoFilename.length() - 6) + "silent.mp4";

					// remove audio from mp4
					Movie videoMovie = MovieCreator.build(videoFilename);

					if (videoMovie == null)
					{
						actionCallback.onFailed(videoFilename, "videoMovie is null");
						return;
					}

					Movie rejoinedVideoMovie = new Movie();

					// Only tracks whose handler type contains "vide" are copied, so every audio
					// and other track is left out of the new movie.
					for (Track track : videoMovie.getTracks())
					{
						if (track.getHandler().contains("vide"))
						{
							rejoinedVideoMovie.addTrack(track);
						}
					}

					// The stream is closed in finally, so the output file handle is released even
					// when building or writing throws.
					FileOutputStream outputVideoStream = new FileOutputStream(new File(outputMP4FileName));
					try
					{
						FileChannel videoFc = outputVideoStream.getChannel();

						new DefaultMp4Builder().build(rejoinedVideoMovie).writeContainer(videoFc);
					}
					finally
					{
						outputVideoStream.close();
					}

					final String finalOutputMP4FileName = outputMP4FileName;
					// The callback null check happens here on the main thread, after the file is
					// fully written and closed.
					ThreadUtil.executeOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (actionCallback != null)
							{
								actionCallback.onSuccess(finalOutputMP4FileName);
							}
						}
					});
				}
				catch (final Exception ex)
				{
					// Any exception, including a failed MovieCreator.build, is recorded to
					// Crashlytics, logged, and then reported through onFailed with the input path.
					FirebaseCrashlytics.getInstance().recordException(new Exception("removeSoundFromVideo Error: " + ex.getLocalizedMessage()));
					Log.e(TAG, "removeSoundFromVideo Error: " + ex.getLocalizedMessage());

					ThreadUtil.executeOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (actionCallback != null)
							{
								actionCallback.onFailed(videoFilename, ex.getLocalizedMessage());
							}
						}
					});
				}

			}
		});
	}

	/**
	 * Builds a new MP4 from the video tracks of videoFilename and the sound tracks of
	 * audioFilename, using the same threading and callback pattern as removeSoundFromVideo. Both
	 * files are parsed before either null check runs.
	 */
	public static void addSoundToVideo(final Context context, final String videoFilename, final String audioFilename, final VideoEditingCallback actionCallback)
	{
		ThreadUtil.executeOnNewThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					File videoFile = new File(videoFilename);

					if (videoFile.exists())
					{
					}
					else
					{
						actionCallback.onFailed(videoFilename, "Video File not found.");
						return;
					}

					// The output name drops six characters and appends "newout.mp4"; for example,
					// "clip_1.mp4" becomes "clipnewout.mp4". trimAudioToTimes and
					// printDebugDataForVideo derive the same name.
					String outputMP4FileName = videoFilename.substring(0, videoFilename.length() - 6) + "newout.mp4";

					Movie videoMovie = MovieCreator.build(videoFilename);
					Movie audioMovie = MovieCreator.build(audioFilename);

					if (videoMovie == null)
					{
						actionCallback.onFailed(videoFilename, "videoMovie is null");
						return;
					}

					if (audioMovie == null)
					{
						actionCallback.onFailed(audioFilename, "audioMovie is null");
						return;
					}

					Movie rejoinedMovie = new Movie();

					for (Track track : videoMovie.getTracks())
					{
						if (track.getHandler().contains("vide"))
						{
							rejoinedMovie.addTrack(track);
						}
					}

					// Tracks are taken from the audio file only when their handler type contains
					// "soun", and they are added after the video tracks. The two track lists are
					// not aligned in length.
					for (Track track : audioMovie.getTracks())
					{
						if (track.getHandler().contains("soun"))
						{
							rejoinedMovie.addTrack(track);
						}
					}

					FileOutputStream outputVideoStream = new FileOutputStream(new File(outputMP4FileName));
					try
					{
						FileChannel videoWithSoundFc = outputVideoStream.getChannel();

						new DefaultMp4Builder().build(rejoinedMovie).writeContainer(videoWithSoundFc);
					}
					finally
					{
						outputVideoStream.close();
					}

					final String finalOutputFilename = outputMP4FileName;
					ThreadUtil.executeOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (actionCallback != null)
							{
								actionCallback.onSuccess(finalOutputFilename);
							}
						}
					});
				}
				catch (final Exception ex)
				{
					FirebaseCrashlytics.getInstance().recordException(new Exception("removeSoundFromVideo Error: " + ex.getLocalizedMessage()));
					Log.e(TAG, "removeSoundFromVideo Error: " + ex.getLocalizedMessage());

					ThreadUtil.executeOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (actionCallback != null)
							{
								actionCallback.onFailed(videoFilename, ex.getLocalizedMessage());
							}
						}
					});
				}

			}
		});
	}

	/**
	 * Cuts one or more [start, end] sections, given in seconds, from every track and joins them in
	 * order into one output file. A null startTrimSeconds means a single section starting at 0. A
	 * null endTrimSeconds means the section ends at the track's duration. Cut points are snapped
	 * to the sync samples of the first track that has any.
	 */
	public static void trimVideoToTimes(final String videoFilename, final double[] startTrimSeconds, final double[] endTrimSeconds,
										final String outVideoFilenamePass, final boolean returnOnMainThread, final VideoEditingCallback actionCallback)
	{
		// Make this on a separate thread to not freeze UI...
		ThreadUtil.executeOnNewThread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{

					File exsists = new File(videoFilename);
					if (exsists.exists())
					{
					}
					else
					{
						// When returnOnMainThread is false, every callback runs on the worker
						// thread; when it is true, callbacks are posted to the main thread.
						if (returnOnMainThread)
						{
							ThreadUtil.executeOnMainThread(new Runnable()
							{
								@Override
								public void run()
								{
									if (actionCallback != null)
									{
										FirebaseCrashlytics.getInstance().recordException(new Exception("Trim Video Error: Video File not found."));
										actionCallback.onFailed(videoFilename, "Video File not found.");
									}
								}
							});
						}
						else
						{
							if (actionCallback != null)
							{
								FirebaseCrashlytics.getInstance().recordException(new Exception("Trim Video Error: Video File not found."));
								actionCallback.onFailed(videoFilename, "Video File not found.");
							}
						}

						return;
					}

					// A caller-supplied output path wins. Otherwise the last six characters are
					// replaced by "trimmed.mp4", so "clip_1.mp4" becomes "cliptrimmed.mp4".
					String outVideoFilename = (outVideoFilenamePass != null ? outVideoFilenamePass : videoFilename.substring(0, videoFilename.length() - 6) + "trimmed.mp4");

					Movie videoMovie = MovieCreator.build(videoFilename);

					if (videoMovie == null)
					{
						// This failure calls onFailed directly on the worker thread, whatever
						// returnOnMainThread says.
						actionCallback.onFailed(videoFilename, "videoMovie is null");
						return;
					}

					List<Track> videoTracks = videoMovie.getTracks();

					// remove all tracks we will create new tracks from the old
					Movie trimmedMovie = new Movie();
					// The new movie starts with an empty track list and receives one rebuilt track
					// for each source track.
					trimmedMovie.setTracks(new LinkedList<Track>());

					// Start and end are paired by index, so when both are given they need the same
					// length; the loops below index endTime by the start count. If no track has
					// sync samples, these arrays keep their zero defaults.
					double[] startTime = new double[(startTrimSeconds != null ? startTrimSeconds.length : 1)];
					double[] endTime = new double[(endTrimSeconds != null ? endTrimSeconds.length : 1)];

					boolean timeCorrected = false;

				// Here we try to find a track that has sync samples. Since we can only start decoding
					// at such a sample we SHOULD make sure that the start of the new fragment is exactly
					// such a frame
					for (Track track : videoTracks)
					{
						// Only the first track with sync samples sets the cut times. A second such
						// track logs an error and stops the search, and the times already computed
						// are kept.
						if (track.getSyncSamples() != null && track.getSyncSamples().length > 0)
						{
							if (timeCorrected)
							{
								// This error could be a false positive in case we have multiple tracks
								// with sync samples at exactly the same positions. E.g. a single movie containing
								// multiple qualities of the same video (Microsoft Smooth Streaming file)

								Log.e(TAG, "ERROR: Movie has more than one sync track");
								break;
							}

							int sections = (startTrimSeconds != null ? startTrimSeconds.length : 1);

							for (int section = 0; section < sections; section++)
							{
								// The start is snapped back to the sync sample at or before it, so
								// decoding can begin there. The end is pushed forward to the first
								// sync sample after it.
								startTime[section] = correctTimeToSyncSample(track, (startTrimSeconds != null ? startTrimSeconds[section] : 0), false);
								endTime[section] = correctTimeToSyncSample(
									track,
									(endTrimSeconds != null ? endTrimSeconds[section] : ((double)track.getDuration()) / track.getTrackMetaData().getTimescale()),
									true
								)
									   ;

								// A snapped end of 0 falls back to the requested end time, or to the
								// track's full duration when no end was given.
								if (endTime[section] == 0)
								{
									endTime[section] = (endTrimSeconds != null ? endTrimSeconds[section] : ((double)track.getDuration()) / track.getTrackMetaData().getTimescale());
								}
							}

							timeCorrected = true;
						}
					}

					// Every track, audio included, is cut at the same snapped times, so all tracks
					// cover the same sections.
					for (Track track : videoTracks)
					{
						// currentTime is the start time in seconds of sample i. lastTime stays
						// below it, so each sample is tested once against every section boundary.
						long currentSample = 0;
						double currentTime = 0;
						double lastTime = -1;
						long[] startSample = new long[startTime.length];
						long[] endSample = new long[endTime.length];

						for (int i = 0; i < track.getSampleDurations().length; i++)
						{
							long delta = track.getSampleDurations()[i];

							for (int section = 0; section < startTime.length; section++)
							{
								// startSample ends as the last sample that starts at or before
								// startTime, and endSample as the last that starts at or before
								// endTime. For example, with timescale 1000 and every delta 500,
								// the samples start at 0, 0.5, 1.0, 1.5 and 2.0, so a section from
								// 1.0 to 2.0 gives startSample 2 and endSample 4.
								if (currentTime > lastTime && currentTime <= startTime[section])
								{
									// current sample is still before the new starttime
									startSample[section] = currentSample;
								}

								if (currentTime > lastTime && currentTime <= endTime[section])
								{
									// current sample is after the new start time and still before the new endtime
									endSample[section] = currentSample;
								}
							}

							lastTime = currentTime;
							// Sample durations are in track timescale units, so dividing by the
							// timescale converts them to seconds.
							currentTime += (double)delta / (double)track.getTrackMetaData().getTimescale();
							currentSample++;
						}

						CroppedTrack[] croppedTrack = new CroppedTrack[startTime.length];

						for (int section = 0; section < startTime.length; section++)
						{
							// Each section becomes a CroppedTrack over the source track from
							// startSample to endSample.
							croppedTrack[section] = new CroppedTrack(track, startSample[section], endSample[section]);
						}

						// AppendTrack joins the cropped sections back to back, so the output holds
						// one track for each source track.
						trimmedMovie.addTrack(new AppendTrack(croppedTrack));
					}

					FileOutputStream outputVideoStream = new FileOutputStream(new File(outVideoFilename));
					try
					{
						FileChannel videoWithSoundFc = outputVideoStream.getChannel();

						new DefaultMp4Builder().build(trimmedMovie).writeContainer(videoWithSoundFc);
					}
					finally
					{
						outputVideoStream.close();
					}

					final String finalOutputFilename = outVideoFilename;

					// The output stream is already closed when onSuccess receives the written
					// path.
					if (returnOnMainThread)
					{
						ThreadUtil.executeOnMainThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (actionCallback != null)
								{
									actionCallback.onSuccess(finalOutputFilename);
								}
							}
						});
					}
					else
					{
						if (actionCallback != null)
						{
							actionCallback.onSuccess(finalOutputFilename);
						}
					}

				}
				catch (final Exception ex)
				{
					// On the main-thread branch, recording, logging and onFailed all run inside
					// the posted runnable; on the other branch they run immediately on the worker
					// thread.
					if (returnOnMainThread)
					{
						ThreadUtil.executeOnMainThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (actionCallback != null)
								{
									FirebaseCrashlytics.getInstance().recordException(new Exception("Trim Video Error: " + ex.getLocalizedMessage()));
									Log.e(TAG, "Trim Video Error: " + ex.getLocalizedMessage());

									if (actionCallback != null)
									{
										actionCallback.onFailed(videoFilename, ex.getLocalizedMessage());
									}
								}
							}
						});
					}
					else
					{
						if (actionCallback != null)
						{
							FirebaseCrashlytics.getInstance().recordException(new Exception("Trim Video Error: " + ex.getLocalizedMessage()));
							Log.e(TAG, "Trim Video Error: " + ex.getLocalizedMessage());
						}

						if (actionCallback != null)
						{
							actionCallback.onFailed(videoFilename, ex.getLocalizedMessage());
						}
					}

				}
			}
		});
	}


	/**
	 * Same range cutting as trimVideoToTimes, applied to the tracks of an audio file. Here a
	 * snapped end of 0 is kept as 0, audio with no sync samples is cut at the requested times, and
	 * results and exceptions are always posted to the main thread.
	 */
	public static void trimAudioToTimes(final String audioFilename, final double[] startTrimSeconds, final double[] endTrimSeconds, final String outputFilenamePass, final VideoEditingCallback actionCallback)
	{
		ThreadUtil.executeOnNewThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					File exsists = new File(audioFilename);
					if (exsists.exists())
					{
					}
					else
					{
						// Like the other early exits below, this runs on the worker thread and
						// calls the callback without a null check.
						FirebaseCrashlytics.getInstance().recordException(new Exception("Trim Audio Error: Audio File not found."));
						actionCallback.onFailed(audioFilename, "Audio File not found.");
						return;
					}

					// A caller-supplied path wins. Otherwise the output is named like
					// addSoundToVideo's, with the last six characters replaced by "newout.mp4".
					String outputMP4FileName = (outputFilenamePass != null ? outputFilenamePass : audioFilename.substring(0, audioFilename.length() - 6) + "newout.mp4");

					Movie audioMovie = MovieCreator.build(audioFilename);

					if (audioMovie == null)
					{
						actionCallback.onFailed(audioFilename, "audioMovie is null");
						return;
					}

					List<Track> audioTracks = audioMovie.getTracks();

					// remove all tracks we will create new tracks from the old
					Movie trimmedMovie = new Movie();
					trimmedMovie.setTracks(new LinkedList<Track>());

					double[] startTime = new double[(startTrimSeconds != null ? startTrimSeconds.length : 1)];
					double[] endTime = new double[(endTrimSeconds != null ? endTrimSeconds.length : 1)];

					boolean timeCorrected = false;

					// Here we try to find a track that has sync samples. Since we can only start decoding
					// at such a sample we SHOULD make sure that the start of the new fragment is exactly
					// such a frame
					for (Track track : audioTracks)
					{
						if (track.getSyncSamples() != null && track.getSyncSamples().length > 0)
						{
							if (timeCorrected)
							{
								// This error could be a false positive in case we have multiple tracks
								// with sync samples at exactly the same positions. E.g. a single movie containing
								// multiple qualities of the same video (Microsoft Smooth Streaming file)

								Log.e(TAG, "ERROR: Movie has more than one sync track");
								break;
							}

							int sections = (startTrimSeconds != null ? startTrimSeconds.length : 1);

							// Unlike trimVideoToTimes, an end that snaps to 0 is kept here and is
							// not replaced by the requested time.
							for (int section = 0; section < sections; section++)
							{
								startTime[section] = correctTimeToSyncSample(track, (startTrimSeconds != null ? startTrimSeconds[section] : 0), false);
								endTime[section] = correctTimeToSyncSample(
									track,
									(endTrimSeconds != null ? endTrimSeconds[section] : ((double)track.getDuration()) / track.getTrackMetaData().getTimescale()),
									true
								)
									   ;
							}

							timeCorrected = true;
						}
					}

					// Without a sync-sample table (plain AAC audio) every sample is a sync sample, so
					// the requested times are used as given.
					if (!timeCorrected)
					{
						for (int section = 0; section < startTime.length; section++)
						{
							startTime[section] = (startTrimSeconds != null ? startTrimSeconds[section] : 0);
							endTime[section] = (endTrimSeconds != null ? endTrimSeconds[section] : Double.MAX_VALUE);
						}
					}

					// The scan matches trimVideoToTimes. With an end of Double.MAX_VALUE every
					// sample qualifies, so endSample becomes the index of the last sample.
					for (Track track : audioTracks)
					{
						long currentSample = 0;
						double currentTime = 0;
						double lastTime = -1;
						long[] startSample = new long[startTime.length];
						long[] endSample = new long[endTime.length];

						for (int i = 0; i < track.getSampleDurations().length; i++)
						{
							long delta = track.getSampleDurations()[i];

							for (int section = 0; section < startTime.length; section++)
							{
								if (currentTime > lastTime && currentTime <= startTime[section])
								{
									// current sample is still before the new starttime
									startSample[section] = currentSample;
								}

								if (currentTime > lastTime && currentTime <= endTime[section])
								{
									// current sample is after the new start time and still before the new endtime
									endSample[section] = currentSample;
								}
							}

							lastTime = currentTime;
							currentTime += (double)delta / (double)track.getTrackMetaData().getTimescale();
							currentSample++;
						}

						CroppedTrack[] croppedTrack = new CroppedTrack[startTime.length];

						for (int section = 0; section < startTime.length; section++)
						{
							croppedTrack[section] = new CroppedTrack(track, startSample[section], endSample[section]);
						}

						trimmedMovie.addTrack(new AppendTrack(croppedTrack));
					}

					FileOutputStream outputVideoStream = new FileOutputStream(new File(outputMP4FileName));
					try
					{
						FileChannel videoWithSoundFc = outputVideoStream.getChannel();

						new DefaultMp4Builder().build(trimmedMovie).writeContainer(videoWithSoundFc);
					}
					finally
					{
						outputVideoStream.close();
					}

					final String finalOutputFilename = outputMP4FileName;
					// Success is always posted to the main thread, and only after the output
					// stream is closed.
					ThreadUtil.executeOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (actionCallback != null)
							{
								actionCallback.onSuccess(finalOutputFilename);
							}
						}
					});
				}
				catch (final Exception ex)
				{
					FirebaseCrashlytics.getInstance().recordException(new Exception("Trim Audio Error: " + ex.getLocalizedMessage()));
					Log.e(TAG, "Trim Audio Error: " + ex.getLocalizedMessage());
					ThreadUtil.executeOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (actionCallback != null)
							{
								actionCallback.onFailed(audioFilename, ex.getLocalizedMessage());
							}
						}
					});
				}

			}
		});
	}

	/**
	 * Parses the MP4 box tree directly and checks each track's first time-to-sample entry. If that
	 * entry's delta exceeds 100000, it is set to 3000 and the movie is rebuilt from the edited
	 * boxes into a new file, then the input is deleted. Otherwise the input is kept, or moved to a
	 * new public file when createPublicVideo is set. The resulting path goes to onSuccess on the
	 * main thread.
	 */
	public static void fixSuperLongSampleDurationS7EdgeBug(final String videoFilename, final boolean createPublicVideo, final VideoEditingCallback actionCallback)
	{
		ThreadUtil.executeOnNewThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					File inFile = new File(videoFilename);
					if (!inFile.exists())
					{
						ThreadUtil.executeOnMainThread(new Runnable()
						{
							@Override
							public void run()
							{
								actionCallback.onFailed(videoFilename, "Video file not found");
							}
						});

						return;
					}

					// The data source and IsoFile stay open until the new container has been
					// written, because the rebuilt tracks are created from boxes of this opened
					// file.
					DataSource channel = new FileDataSourceImpl(inFile);
					IsoFile isoFile = new IsoFile(channel);
					MovieBox moovBox = isoFile.getMovieBox();
					// The chain of null checks here and in the loop below lets a file with a
					// missing moov box or sample table pass through without a
					// NullPointerException.
					List<TrackBox> trackBoxes = moovBox == null ? null : moovBox.getBoxes(TrackBox.class);

					// A file with no movie box is treated as not needing a repair, and its
					// original path is reported as the result.
					if (trackBoxes == null)
					{
						isoFile.close();
						channel.close();
						ThreadUtil.executeOnMainThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (actionCallback != null)
								{
									actionCallback.onSuccess(videoFilename);
								}
							}
						});

						return;
					}

					// By default we assume the file is not corrupted, unless we find an sample duration greater than 100000
					boolean duratonProblem = false;

					// Only the first time-to-sample entry of each track is inspected. Its delta
					// applies to every sample that entry counts, so one edit changes the duration
					// of that whole run of samples.
					for (TrackBox trackBox : trackBoxes)
					{
						MediaBox mediaBox = trackBox.getMediaBox();
						MediaInformationBox mediaBoxInfo = mediaBox == null ? null : mediaBox.getMediaInformationBox();
						SampleTableBox sampleTableBox = mediaBoxInfo == null ? null : mediaBoxInfo.getSampleTableBox();
						TimeToSampleBox timeToSampleBox = sampleTableBox == null ? null : sampleTableBox.getTimeToSampleBox();
						List<TimeToSampleBox.Entry> timeToSampleEntries = timeToSampleBox == null ? null : timeToSampleBox.getEntries();

						// Get sample duration from first entry in sample box
						TimeToSampleBox.Entry firstSampleEntry = (timeToSampleEntries == null || timeToSampleEntries.size() == 0 ? null : timeToSampleEntries.get(0));

						// Check to see if we find a problem w/sample duration:
						if (firstSampleEntry != null && firstSampleEntry.getDelta() > 100000)
						{
							duratonProblem = true;
							// This edits the parsed box in memory only. The input file is not
							// rewritten; the new value reaches disk through the rebuild below.
							firstSampleEntry.setDelta(3000); // Fixed sample duration. Adjust to fit the frame rate
						}
					}

					if (duratonProblem)
					{
						Movie movie = new Movie();

						for (TrackBox trackBox : trackBoxes)
						{
							// Each track is rebuilt from its edited TrackBox. The track id is put
							// in brackets after the source name, so every track name is distinct.
							movie.addTrack(new Mp4TrackImpl(channel.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
						}

						// The movie header matrix is copied over, so the orientation stored in the
						// source carries into the rebuilt file.
						movie.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());

						Container outputFile = new DefaultMp4Builder().build(movie);

						String outputFileName;

						// FileUtil creates either a new public or a new private video file, and
						// its path becomes the output.
						if (createPublicVideo)
						{
							outputFileName = FileUtil.generateNewPublicVideoRecordFile().getAbsolutePath();
						}
						else
						{
							outputFileName = FileUtil.generateNewPrivateVideoFile().getAbsolutePath();
						}

						// The channel, the IsoFile and the data source are closed in this order
						// only after writeContainer completes. An IOException on the way skips
						// these closes and goes to the catch below.
						FileChannel fc = new RandomAccessFile(outputFileName, "rw").getChannel();

						outputFile.writeContainer(fc);
						fc.close();
						isoFile.close();
						channel.close();

						// Remove the existing video that had the faulty frame rate
						if (inFile.exists())
						{
							// The input is deleted only after the repaired copy has been written.
							inFile.delete();
						}

						Log.d(TAG, "Finished correcting raw video");

						final String finalOutputFileName = outputFileName;

						ThreadUtil.executeOnMainThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (actionCallback != null)
								{
									actionCallback.onSuccess(finalOutputFileName);
								}
							}
						});
					}
					else
					{
						// No repair was needed. Without createPublicVideo, the original path is
						// returned unchanged.
						isoFile.close();
						channel.close();
						String outFilename = videoFilename;

						// Copy the video file to new share location
						if (createPublicVideo)
						{
							outFilename = FileUtil.generateNewPublicVideoRecordFile().getAbsolutePath();

							// The input is deleted only after a successful copy; a failed delete
							// is only logged. If the copy fails, the original path is returned
							// instead.
							if (FileUtil.copyFile(inFile.getAbsolutePath(), outFilename))
							{
								if (inFile.delete() == false)
								{
									Log.e(TAG, "ERROR: Failed to delete inFile in S7 fix");
								}
							}
							else
							{
								outFilename = videoFilename;
							}
						}

						final String finalOutFilename = outFilename;
						ThreadUtil.executeOnMainThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (actionCallback != null)
								{
									actionCallback.onSuccess(finalOutFilename);
								}
							}
						});
					}
				}
				catch (IOException e)
				{
					// Only IOException becomes an onFailed call, with a fixed message; other
					// exceptions are not caught here.
					ThreadUtil.executeOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (actionCallback != null)
							{
								actionCallback.onFailed(videoFilename, "Error fixing video frame bug");
							}
						}
					});
				}
			}
		});
	}


	/**
	 * Produces a copy of the video for sharing, named after the input with "_sh.mp4". The
	 * null-or-short check and the reuse of an earlier copy call the callback synchronously on the
	 * caller's thread. A fresh copy comes from trimVideoToTimes and arrives on the main thread.
	 */
	public static void verifyVideoFormatForShare(final String localVideoUrl, final VideoEditingCallback verifyVideoCallback)
	{
		if (localVideoUrl == null || localVideoUrl.length() < 4)
		{
			verifyVideoCallback.onFailed(null, "localVideoUrl not provided");
			return;
		}

		// The last four characters, which are expected to be the extension, are replaced; for
		// example, "/x/a.mp4" becomes "/x/a_sh.mp4".
		String trimmedVideoFileName = localVideoUrl.substring(0, localVideoUrl.length() - 4) + "_sh.mp4";
		File trimmedVideo = new File(trimmedVideoFileName);

		// Reuse a share copy made earlier
		if (trimmedVideo.exists())
		{
			verifyVideoCallback.onSuccess(trimmedVideo.getAbsolutePath());
			return;
		}

		// Rewrite the video through the trimmer so its sample durations are rebuilt
		trimVideoToTimes(localVideoUrl, null, null, trimmedVideoFileName, true, verifyVideoCallback);
	}


	/**
	 * Returns the time in seconds of a sync sample near cutHere. With next set, it is the first
	 * sync time strictly after cutHere; otherwise it is the last sync time at or before it, or 0
	 * when the first sync sample comes after cutHere. The track needs at least one sync sample,
	 * which both callers check first.
	 */
	private static double correctTimeToSyncSample(final Track track, final double cutHere, boolean next)
	{
		double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;

		for (int i = 0; i < track.getSampleDurations().length; i++)
		{
			long delta = track.getSampleDurations()[i];

			// Sync sample numbers are one-based, which is why currentSample + 1 is looked up.
			// binarySearch relies on getSyncSamples being sorted ascending, and the found index
			// places each time in the same order as the sync numbers.
			if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0)
			{
				// samplenumber (currentSample+1) is a sync sample
				timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
			}

			currentTime += (double)delta / (double)track.getTrackMetaData().getTimescale();
			currentSample++;
		}

		// Worked example with sync times 0, 2 and 4: cutHere 3 gives 4 with next and 2 without.
		// cutHere 2 gives 2 without next, because only times greater than cutHere stop the loop.
		double previousTime = 0;

		for (int j = 0; j < timeOfSyncSamples.length; j++)
		{
			if (timeOfSyncSamples[j] > cutHere)
			{
				return (next ? timeOfSyncSamples[j] : previousTime);
			}

			previousTime = timeOfSyncSamples[j];
		}

		// When no sync time is after cutHere, both modes fall back to the last sync time; for
		// example, cutHere 5 gives 4 in the example above.
		return timeOfSyncSamples[timeOfSyncSamples.length - 1];
	}

	/**
	 * Holds only the receiver of the most recent download. A new download replaces the reference,
	 * and an earlier receiver stays registered until a matching broadcast unregisters it.
	 */
	private static FileDownloadCompleteReceiver s_videoDownloadReceiver = null;

	/**
	 * Queues a download of the URL into the public Downloads directory under a generated name and
	 * registers a receiver that reports completion. Only the bare file name, not a path, reaches
	 * the callback.
	 */
	public static void downloadVideoFile(final Context context, final String downloadedFromUrl, final VideoDownloadCallback videoDownloadCallback)
	{
		DownloadManager downloadManager;

		String destination = FileUtil.getPrivateExternalZenneRixDirectory();

		String fileName = "VID_";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String originalCreateTime = sdf.format(new Date());

		// Math.random() is below 1, so randInt ranges from 0 to 9999 and is not zero-padded; for
		// example, "VID_yyyyMMdd_HHmmss_57.mp4".
		int randInt = (int)(10000 * Math.random());

		fileName += originalCreateTime + "_" + randInt;

		fileName += ".mp4";

		Uri downloadUri = Uri.parse(downloadedFromUrl);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);

		request.setDescription("Download video for share");
		// The "PP_" title lets the receiver recognise this download among all the completion
		// broadcasts the system sends.
		request.setTitle("PP_" + fileName);
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

		s_videoDownloadReceiver = new FileDownloadCompleteReceiver(fileName,
																   destination + "/" + fileName,
																   videoDownloadCallback
		);
		// The receiver is registered before enqueue, so a download that finishes quickly cannot
		// complete before anyone is listening.
		context.registerReceiver(s_videoDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloadManager != null)
		{
			//added the download request in the Queue
			downloadManager.enqueue(request);
		}
		else
		{
			// With no DownloadManager, nothing is queued and the failure callback receives null in
			// place of a file name. The receiver registered above remains registered.
			videoDownloadCallback.onVideoDownloadedFailed(null);
		}
	}

	/**
	 * Handles every download-complete broadcast. It looks up the finished download's row and acts
	 * only when the row's title matches its own "PP_" title. A match unregisters the receiver and
	 * reports success or failure; other downloads leave it registered.
	 */
	static class FileDownloadCompleteReceiver extends BroadcastReceiver
	{
		private final String m_filename;
		private final VideoDownloadCallback m_downloadCallback;

		/**
		 * Set by cancel(). The next broadcast then unregisters this receiver without calling the
		 * callback.
		 */
		private boolean m_cancelled;

		public FileDownloadCompleteReceiver(final String filename, final String fullPath, final VideoDownloadCallback downloadCallback)
		{
			m_filename = filename;
			m_downloadCallback = downloadCallback;
		}

		public void cancel()
		{
			m_cancelled = true;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A cancelled receiver does not inspect the broadcast; it unregisters on the first one
			// it gets, from any download.
			if (m_cancelled)
			{
				context.unregisterReceiver(this);
				return;
			}

			Bundle extras = intent.getExtras();
			DownloadManager.Query q = new DownloadManager.Query();
			// The broadcast carries the id of the download that finished, and the query below is
			// filtered to that single row.
			long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
			q.setFilterById(downloadId);

			DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor c = manager.query(q);

			// An empty cursor, for example for a download removed in the meantime, skips all
			// handling and only closes the cursor.
			if (c.moveToFirst())
			{
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if (status == DownloadManager.STATUS_SUCCESSFUL)
				{
					String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
					String checkfilename = "PP_" + m_filename;

					// A successful download from another request does not match the title, so this
					// receiver stays registered and keeps waiting.
					if (title != null && title.equals(checkfilename))
					{
						if (m_downloadCallback != null)
						{
							m_downloadCallback.onVideoDownloadedSuccessfully(m_filename);
						}

						context.unregisterReceiver(this);
					}
				}
				else
				{
					// Any status other than successful counts as a failure once the title matches.
					// Here the receiver unregisters before the callback runs, which is the reverse
					// of the success branch.
					String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));

					if (title != null && title.equals("PP_" + m_filename))
					{
						context.unregisterReceiver(this);

						if (m_downloadCallback != null)
						{
							m_downloadCallback.onVideoDownloadedFailed(m_filename);
						}
					}
				}

			}

			// The cursor is closed on every path except the cancelled early return, which opens
			// none.
			c.close();
		}
	}

	/**
	 * Marks only the latest receiver as cancelled and drops the reference. The receiver stays
	 * registered until its next broadcast arrives.
	 */
	public static void cancelVideoDownloads()
	{
		if (s_videoDownloadReceiver != null)
		{
			s_videoDownloadReceiver.cancel();
			s_videoDownloadReceiver = null;
		}
	}

	/**
	 * Returns null for a missing file. Otherwise the URI authority is the package name plus
	 * ".fileprovider", which has to match a FileProvider declared with that authority;
	 * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
	 * paths.
	 */
	public static Uri getUriForVideo(Context context, String localFile)
	{
		File file = new File(localFile);

		if (!file.exists())
		{
			return null;
		}

		// Share the file through the app's FileProvider
		return FileProvider.getUriForFile(context, FacebookSdk.getApplicationContext().getPackageName() + ".fileprovider", file);
	}

	/**
	 * Logs the track count and every sample duration of each video track under a "(RECORD_DEBUG)"
	 * prefix. It never calls onSuccess, and a missing file returns silently without any callback.
	 */
	public static void printDebugDataForVideo(final Context context, final String videoFilename, final VideoEditingCallback actionCallback)
	{
		ThreadUtil.executeOnNewThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Log.i(TAG, "(RECORD_DEBUG) printing debug data for video:" + videoFilename);

					File exsists = new File(videoFilename);
					if (exsists.exists())
					{
					}
					else
					{
						return;
					}

					String outputMP4FileName = videoFilename.substring(0, videoFilename.length() - 6) + "newout.mp4";

					Movie videoMovie = MovieCreator.build(videoFilename);

					if (videoMovie == null)
					{
						Log.i(TAG, "(RECORD_DEBUG) debugInfo: video is null");
						// onFailed is called here on the worker thread; exceptions are only logged
						// and produce no callback.
						actionCallback.onFailed(videoFilename, "videoMovie is null");
						return;
					}
					else
					{
						Log.i(TAG, "(RECORD_DEBUG) debugInfo: video openned");
					}

					Movie rejoinedMovie = new Movie();

					Log.i(TAG, "(RECORD_DEBUG) debugInfo: video has " + videoMovie.getTracks().size() + " tracks.");
					for (Track track : videoMovie.getTracks())
					{
						if (track.getHandler().contains("vide"))
						{
							Log.i(TAG, "(RECORD_DEBUG) debugInfo: found the video track");

							// One log line is written per sample, so long recordings produce many
							// lines.
							long[] mediaSampleDurations = track.getSampleDurations();
							Log.i(TAG, "(RECORD_DEBUG) debugInfo: video track has " + mediaSampleDurations.length + " sample durations.");

							int index = 0;
							for (long sampleDuration : mediaSampleDurations)
							{
								Log.i(TAG, "(RECORD_DEBUG) debugInfo: sample duration " + index + " : " + sampleDuration);
								index++;
							}

							rejoinedMovie.addTrack(track);
						}
					}
				}
				catch (final Exception ex)
				{
					Log.i(TAG, "(RECORD_DEBUG) debugInfo: printDebugData had exception: " + ex.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * Receives the outcome of the editing methods. Depending on the method and its flags, this
	 * happens on the main thread or on the worker thread.
	 */
	public interface VideoEditingCallback
	{
		void onSuccess(final String outVideoFilename);

		/**
		 * The first argument carries the input path the failure relates to. It is null when
		 * verifyVideoFormatForShare gets no usable path.
		 */
		void onFailed(final String outVideoFilename, final String errorMessage);
	}


	/**
	 * Both methods receive the bare generated file name without its directory, and
	 * onVideoDownloadedFailed receives null when no DownloadManager was available.
	 */
	public interface VideoDownloadCallback
	{
		void onVideoDownloadedSuccessfully(String filename);

		void onVideoDownloadedFailed(String filename);
	}
}
