/*
 * Tracks one finger drag and turns it into a new item position for a listener. onTouchDown records
 * where the finger and the item start. Each move or release shifts the item by the finger's offset
 * (reversed when inverted), clamps it to optional bounds and reports it. A one-time notice fires
 * once the finger travels far enough, and a short, quick touch is flagged as a click on release.
 */
package com.zennerix.view.common;

import java.util.Date;

public class GrabDrag {

	@SuppressWarnings("unused")
	private static final String TAG = "GrabDrag";

	private float m_currentTouchX;
	private float m_currentTouchY;
	private float m_startTouchX;
	private float m_startTouchY;

	private float m_itemStartX;
	private float m_itemStartY;
	private float m_itemCurrentX;
	private float m_itemCurrentY;

	private long m_touchStartTime;

	private GrabDragListener m_listener;

	private boolean m_touchDown;

	/**
	 * Set once the move notice fires and never reset here, so the notice fires at most once per
	 * GrabDrag instance.
	 */
	private boolean m_notifiedMove;

	private boolean m_inverted;

	/**
	 * False until setDragBounds is called; once set, the bounds stay on for this instance.
	 */
	private boolean m_hasBounds;
	private float m_minX;
	private float m_maxX;
	private float m_minY;
	private float m_maxY;

	public interface GrabDragListener {
		void onNewItemDragPosition(float newItemX, float newItemY);
		void onItemDragReleasedWithNewPosition(float newItemX, float newItemY, float touchX, float touchY, boolean isClick);
		void notifyItemMoved();
	}

	public GrabDrag() {
		m_touchDown = false;
		m_notifiedMove = false;
	}

	public void setGrabDragListener(final GrabDragListener grabDragListener) {
		m_listener = grabDragListener;
	}

	public void setInverted(final boolean inverted) {
		m_inverted = inverted;
	}

	public void setDragBounds(final float minX, final float maxX, final float minY, final float maxY) {
		m_hasBounds = true;
		m_minX = minX;
		m_maxX = maxX;
		m_minY = minY;
		m_maxY = maxY;
	}

	private void updateForNewTouchPositions(final float newTouchX, final float newTouchY) {
		m_currentTouchX = newTouchX;
		m_currentTouchY = newTouchY;

		float deltaX = newTouchX - m_startTouchX;
		float deltaY = newTouchY - m_startTouchY;

		if (m_notifiedMove == false && m_listener != null) {
			// Uses the sum of the two axis distances: moving 15 right and 8 down gives 23, which
			// is past 20, so the notice fires.
			if (Math.abs(deltaX) + Math.abs(deltaY) > 20) {
				m_notifiedMove = true;
				m_listener.notifyItemMoved();
			}
		}

		if (m_inverted == false) {
			m_itemCurrentX = m_itemStartX + deltaX;
			m_itemCurrentY = m_itemStartY + deltaY;
		} else {
			m_itemCurrentX = m_itemStartX - deltaX;
			m_itemCurrentY = m_itemStartY - deltaY;
		}

		// Each axis is clamped on its own; with minX 0 and maxX 100, a computed x of 130 becomes
		// 100.
		if (m_hasBounds) {
			if (m_itemCurrentX < m_minX) {
				m_itemCurrentX = m_minX;
			} else if (m_itemCurrentX > m_maxX) {
				m_itemCurrentX = m_maxX;
			}
			if (m_itemCurrentY < m_minY) {
				m_itemCurrentY = m_minY;
			} else if (m_itemCurrentY > m_maxY) {
				m_itemCurrentY = m_maxY;
			}
		}
	}

	public void onTouchDown(final float startTouchX, final float startTouchY, final float itemStartX, final float itemStartY) {
		m_startTouchX = startTouchX;
		m_startTouchY = startTouchY;
		m_itemStartX = itemStartX;
		m_itemStartY = itemStartY;
		m_currentTouchX = startTouchX;
		m_currentTouchY = startTouchY;
		m_itemCurrentX = itemStartX;
		m_itemCurrentY = itemStartY;

		m_touchDown = true;
		m_touchStartTime = new Date().getTime();
	}

	public void onTouchMoved(final float newTouchX, final float newTouchY) {
		if (m_touchDown) {
			updateForNewTouchPositions(newTouchX, newTouchY);
			if (m_listener != null) {
				m_listener.onNewItemDragPosition(m_itemCurrentX, m_itemCurrentY);
			}
		}
	}

	public void onTouchReleased(final float newTouchX, final float newTouchY) {
		if (m_touchDown) {
			updateForNewTouchPositions(newTouchX, newTouchY);

			long newTime = new Date().getTime();
			long timeDelta = newTime - m_touchStartTime;
			float deltaX = Math.abs(m_currentTouchX - m_startTouchX);
			float deltaY = Math.abs(m_currentTouchY - m_startTouchY);
			boolean wasClick = false;
			// A click needs under 700 ms and under 30 px of combined travel: 300 ms with 10 right
			// and 5 down (15) counts, while 20 right and 12 down (32) does not.
			if (timeDelta < 700 && (deltaX + deltaY) < 30) {
				wasClick = true;
			}

			if (m_listener != null) {
				m_listener.onItemDragReleasedWithNewPosition(m_itemCurrentX, m_itemCurrentY, m_currentTouchX, m_currentTouchY, wasClick);
			}
		}
		// Cleared even when no touch was down; this ends the drag, so later moves are ignored.
		m_touchDown = false;
	}

	/**
	 * Ends the drag without calling the listener, so the item stays where the last move put it.
	 */
	public void cancel() {
		m_touchDown = false;
	}
}
