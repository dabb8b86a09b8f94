/*
 * ImageView that pans with one finger and pinch-zooms with two, applying one Matrix to the image
 * and drawing an optional marker that moves with it. onTouchEvent runs a small state machine in
 * mode. Each gesture copies matrix into savedMatrix when it starts, and every move rebuilds matrix
 * from that copy, so offsets and scales are measured from the gesture start and do not pile up
 * with each event. onDraw maps the marker's image-pixel position through the same matrix.
 */
package com.dralevik.iguatemi.jk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dralevik.iguatemi.jk.phone.R;

public class TouchView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	private Bitmap marker;
	private float[] markerPos;

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		marker = BitmapFactory.decodeResource(getResources(), R.drawable.marcador);
	}

	// x e y em pixels da imagem do mapa
	public void addMarker(int x, int y) {
		markerPos = new float[] { x, y };
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A second finger within 10 px of the first does not start a zoom, which keeps oldDist
			// from being tiny and avoids huge scale factors.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture, so after a pinch the remaining finger does not drag
		// until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: with fingers 100 px apart at the start and 150 px apart now, the
					// scale is 1.5 around the starting midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		setImageMatrix(matrix);
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (markerPos != null) {
			float[] pos = markerPos.clone();
			matrix.mapPoints(pos);
			// Centres the marker horizontally and puts its bottom edge on the mapped point.
			canvas.drawBitmap(marker, pos[0] - marker.getWidth() / 2, pos[1] - marker.getHeight(), null);
		}
	}
}
