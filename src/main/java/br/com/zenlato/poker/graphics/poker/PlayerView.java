package br.com.zenlato.poker.graphics.poker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.poker.R;

/**
 * A seat at the table: a round photo inside two coloured rings, and under it the details box
 * (lytPlayerDetails) with the action label and the money. The name is kept but not shown, since
 * the action label shows it between actions.
 */
public class PlayerView extends LinearLayout {

	/** Set by the activity when it gives lytPlayerDetails the leaving background. */
	public boolean hasLeaveBackground = false;

	private ImageView mPhoto;
	private TextView mActionText;
	private TextView mMoneyText;
	private String mName = "";

	private final Paint mMajorRingPaint;
	private final Paint mMinorRingPaint;
	private final Path mPhotoClip = new Path();

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.player_view, this, true);

		mPhoto = (ImageView) findViewById(R.id.ivPlayerPhoto);
		mActionText = (TextView) findViewById(R.id.tvPlayerAction);
		mMoneyText = (TextView) findViewById(R.id.tvPlayerMoney);

		float density = getResources().getDisplayMetrics().density;

		mMajorRingPaint = new Paint();
		mMajorRingPaint.setAntiAlias(true);
		mMajorRingPaint.setStyle(Paint.Style.STROKE);
		mMajorRingPaint.setStrokeWidth(4 * density);
		mMajorRingPaint.setColor(Color.WHITE);

		mMinorRingPaint = new Paint();
		mMinorRingPaint.setAntiAlias(true);
		mMinorRingPaint.setStyle(Paint.Style.STROKE);
		mMinorRingPaint.setStrokeWidth(2 * density);
		mMinorRingPaint.setColor(Color.GRAY);
	}

	public void setBitmap(Bitmap bitmap) {
		mPhoto.setImageBitmap(bitmap);
	}

	public void setName(String name) {
		mName = name;
	}

	public String getNameText() {
		return mName;
	}

	public void setMoney(int money) {
		mMoneyText.setText(String.valueOf(money));
	}

	public void setActionText(String text) {
		mActionText.setText(text);
	}

	public String getActionText() {
		return mActionText.getText().toString();
	}

	public void setMajorRingColor(int color) {
		mMajorRingPaint.setColor(color);
		invalidate();
	}

	public void setMinorRingColor(int color) {
		mMinorRingPaint.setColor(color);
		invalidate();
	}

	/**
	 * The photo is clipped to the circle the rings go round.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != mPhoto) {
			return super.drawChild(canvas, child, drawingTime);
		}

		mPhotoClip.reset();
		mPhotoClip.addCircle(photoCenterX(), photoCenterY(), photoRadius(), Path.Direction.CW);

		canvas.save();
		canvas.clipPath(mPhotoClip);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return result;
	}

	/**
	 * The major ring lies on the photo's edge and the minor ring just inside it.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (photoRadius() <= 0) {
			return;
		}

		float majorWidth = mMajorRingPaint.getStrokeWidth();
		float minorWidth = mMinorRingPaint.getStrokeWidth();
		float radius = photoRadius() - majorWidth / 2;

		canvas.drawCircle(photoCenterX(), photoCenterY(), radius, mMajorRingPaint);
		canvas.drawCircle(photoCenterX(), photoCenterY(),
				radius - (majorWidth + minorWidth) / 2, mMinorRingPaint);
	}

	private float photoCenterX() {
		return (mPhoto.getLeft() + mPhoto.getRight()) / 2f;
	}

	private float photoCenterY() {
		return (mPhoto.getTop() + mPhoto.getBottom()) / 2f;
	}

	private float photoRadius() {
		return Math.min(mPhoto.getWidth(), mPhoto.getHeight()) / 2f;
	}
}
