/*
 * Builds a profile widget from a fixed layout holding a photo view, a progress bar and an info
 * button, with an optional content layout added to a content container. The photo, the button
 * colors and the content layout come from XML attributes, which are read before inflation. Each
 * measure pass registers a layout listener. Once the button's height is known, that listener gives
 * the button normal and pressed backgrounds with rounded ends and indents the content by the
 * corner radius.
 */
package br.com.zenlato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class UserProfile extends FrameLayout {

	private CircleImageView mUserPhoto;
	private int mUserInfoColor;
	private int mUserInfoSelectedColor;
	private Drawable mUserImage;
	private ProgressBar mProgress;
	private Button mUserInfoButton;
	/**
	 * Half the info button's height, set on each layout callback; a 48 px button gives 24.
	 */
	private float mCircleRadius;
	private View mUserContent;
	private int mUserInfoLayoutId;

	public UserProfile(Context context) {
		super(context);
		inflateLayout();
	}

	public UserProfile(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only this constructor reads the attributes. The other constructors inflate the layout
		// with no photo, no user content and transparent colors.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserProfile, 0, 0);
		try {
			// These reads come before inflateLayout because it uses mUserImage and
			// mUserInfoLayoutId. A content layout id of 0 means there is no content layout.
			mUserImage = ta.getDrawable(R.styleable.UserProfile_userImage);
			mUserInfoColor = ta.getColor(R.styleable.UserProfile_userInfoColor, Color.TRANSPARENT);
			mUserInfoSelectedColor = ta.getColor(R.styleable.UserProfile_userInfoSelectedColor, Color.TRANSPARENT);
			mUserInfoLayoutId = ta.getResourceId(R.styleable.UserProfile_userContentLayout, 0);
			inflateLayout();
		} finally {
			// Recycled in finally so the typed array is released even if inflation throws.
			ta.recycle();
		}
	}

	public UserProfile(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout();
	}

	@SuppressWarnings("deprecation")
	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this frame itself, so the lookups below find the children directly.
		inflater.inflate(R.layout.user_profile_layout, this);

		mUserPhoto = (CircleImageView) findViewById(R.id.user_photo);
		mUserInfoButton = (Button) findViewById(R.id.user_info_bg);
		mProgress = (ProgressBar) findViewById(R.id.progress);

		setUserPhoto(mUserImage);

		// Adiciona o user content view
		if (mUserInfoLayoutId != 0 && mUserContent == null) {
			// Inflated with attachToRoot false, so the MATCH_PARENT params built below are the
			// ones applied when it is added to the container.
			mUserContent = inflater.inflate(mUserInfoLayoutId, this, false);
			FrameLayout contentContainer = (FrameLayout) findViewById(R.id.user_content_container);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			contentContainer.addView(mUserContent, params);
		}
	}

	private void drawUserProfile() {
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				// A gradient with the same color at both ends draws one solid color.
				GradientDrawable defaultBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { mUserInfoColor, mUserInfoColor });
				GradientDrawable selectedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { mUserInfoSelectedColor, mUserInfoSelectedColor });

				mCircleRadius = mUserInfoButton.getHeight() / 2.0f;
				defaultBackground.setCornerRadius(mCircleRadius);
				selectedBackground.setCornerRadius(mCircleRadius);

				StateListDrawable drawable = new StateListDrawable();
				// The pressed state is added before the empty state set, which matches every
				// state. In the other order the pressed background would never show.
				drawable.addState(new int[] { android.R.attr.state_pressed }, selectedBackground);
				drawable.addState(new int[] {}, defaultBackground);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					vto.removeOnGlobalLayoutListener(this);
					mUserInfoButton.setBackground(drawable); // API Level 16
				} else {
					mUserInfoButton.setBackgroundDrawable(drawable);
				}

				if (mUserInfoLayoutId != 0 && mUserContent != null) {
					// Shifts the content right by the corner radius, for example 24 px for a 48 px
					// button.
					mUserContent.setPadding((int) mCircleRadius, 0, 0, 0);
				}

				invalidate(); // Redraw UI
			}
		});
	}

	public void setUserPhoto(Drawable image) {
		mUserPhoto.setImage(image);
	}

	public CircleImageView getUserView() {
		return mUserPhoto;
	}

	public ProgressBar getProgressDownload() {
		return mProgress;
	}

	public View getUserContentView() {
		// Returns null when no content layout attribute was given.
		return mUserContent;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The listener is set on both this frame and the inner button, so a tap on either one runs
		// it.
		super.setOnClickListener(listener);
		mUserInfoButton.setOnClickListener(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The listener is registered before measuring, so it runs after the coming layout pass,
		// when the button's height has been set.
		drawUserProfile();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
