package com.zennerix.view.story.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.util.stories.StoryItemDownloadManager;

/**
 * Base for one item's content in the story preview player; subclasses build it in init and release
 * it in cleanUp. play and pause only track the flag here.
 */
public abstract class PreviewPlayerContentView extends RelativeLayout {

	public interface PreviewPlayerContentInitializedCallback {
		void onItemInitialized(final PreviewPlayerContentView view);
		void onItemInitializeFailed(final PreviewPlayerContentView view);
	}

	private static final String TAG = "PreviewPlayerContentView";

	protected int m_photoIndexNumber;

	protected boolean m_muted;

	protected boolean m_paused;

	protected StoryCropPhoto m_storyCropPhoto;

	protected StoryItemDownloadManager m_storyItemDownloadManager;

	protected PreviewPlayerContentInitializedCallback m_initializeCallback;

	/**
	 * Default constructor used to instantiate through code.
	 *
	 * @param context
	 * 		   Instance of Context.
	 */
	public PreviewPlayerContentView(final Context context) {
		this(context, null);
	}

	/**
	 * Constructor with XML attributes support.
	 *
	 * @param context
	 * 		   Instance of Context.
	 *
	 * @param attrs
	 * 		   Collection of attributes passed to view.
	 */
	public PreviewPlayerContentView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor with XML attributes and defStyle int value.
	 *
	 * @param context
	 * 		   Instance of Context.
	 *
	 * @param attrs
	 * 		   Collection of attributes passed to view.
	 *
	 * @param defStyle
	 * 		   The default style to apply to this view. If 0, no style will be applied (beyond what is
	 * 		   included in the theme). This may either be an attribute resource, whose value will be
	 * 		   retrieved from the current theme, or an explicit style resource.
	 *
	 */
	public PreviewPlayerContentView(
		final Context context,
		final AttributeSet attrs,
		final int defStyle) {

		super(context, attrs, defStyle);
	}

	/**
	 * Called from the constructors, before subclass field initializers have run, so init must not
	 * rely on them. The callback is only passed in; storing it in m_initializeCallback is left to
	 * init.
	 */
	protected abstract void init(
		final Context context,
		final StoryCropPhoto contentSmallResponse,
		final PreviewPlayerContentInitializedCallback initializeCallback);

	/**
	 * Without a download manager, m_storyItemDownloadManager stays null during init and
	 * afterwards.
	 */
	public PreviewPlayerContentView(
		final Context context,
		final AttributeSet attrs,
		final int defStyle,
		final StoryCropPhoto contentSmallResponse,
		final int photoIndexNumber,
		final boolean muted,
		final PreviewPlayerContentInitializedCallback initializeCallback) {

		super(context, attrs, defStyle);

		m_muted = muted;
		m_storyCropPhoto = contentSmallResponse;
		m_photoIndexNumber = photoIndexNumber;
		init(context, contentSmallResponse, initializeCallback);
	}

	public PreviewPlayerContentView(
		final Context context,
		final AttributeSet attrs,
		final int defStyle,
		final StoryCropPhoto contentSmallResponse,
		final int photoIndexNumber,
		final boolean muted,
		final StoryItemDownloadManager storyItemDownloadManager,
		final PreviewPlayerContentInitializedCallback initializeCallback) {

		super(context, attrs, defStyle);

		// Assigned before init so init can use it.
		m_storyItemDownloadManager = storyItemDownloadManager;

		m_muted = muted;
		m_storyCropPhoto = contentSmallResponse;
		m_photoIndexNumber = photoIndexNumber;
		init(context, contentSmallResponse, initializeCallback);
	}

	public int getPhotoIndexNumber() {
		return m_photoIndexNumber;
	}

	public void setMuted(final boolean muted) {
		m_muted = muted;
	}

	public void play() {
		m_paused = false;
	}

	public void pause() {
		m_paused = true;
	}

	public boolean isPaused() {
		return m_paused;
	}

	/**
	 * stop and jumpToTime do nothing unless a subclass overrides them.
	 */
	public void stop() {}

	public void jumpToTime(final double seconds) {}

	public abstract void cleanUp();
}
