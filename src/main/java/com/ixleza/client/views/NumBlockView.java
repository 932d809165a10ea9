/*
 * Numeric keypad of 29 image buttons, a 3 × 3 group and a 4 × 5 group, placed in a RelativeLayout
 * by top-left margins. On the first size change, onSizeChanged picks a wide or a tall arrangement
 * and computes pixel sizes from unit proportions. It then posts a runnable that adds the buttons,
 * fixes the view's layout size and calls the parent fragment's init. setParentFragment must
 * therefore be called before the view is first sized. Buttons carry the resource ids listed in
 * group1 and group2.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixleza.client.R;
import com.ixleza.client.fragments.NumBlockLayoutFragment;
import com.ixleza.client.utils.ThemeUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EViewGroup
public class NumBlockView extends RelativeLayout {

	/**
	 * Posting moves adding children and changing layout params out of onSizeChanged, which runs
	 * during layout.
	 */
	private Handler handler = new Handler();

	/**
	 * The x values are horizontal pixel sizes and the y values vertical ones, all set in
	 * onSizeChanged.
	 */
	private int x_spacer_size;
	private int x_border_size;
	private int x_button_size;
	private int x_small_size;

	private int y_spacer_size;
	private int y_border_size;
	private int y_button_size;
	private int y_small_size;

	private NumBlockLayoutFragment fragment;

	/**
	 * Keys are added once; later size changes recompute the sizes but do not move the existing
	 * buttons.
	 */
	private boolean keysAdded;


	/**
	 * The 3 × 3 group in row-major order.
	 */
	private static final int[] group1  = {
			R.id.S14, R.id.A1, R.id.S16,
			R.id.A2, R.id.Num10, R.id.A4,
			R.id.S15, R.id.A3, R.id.S17
	};

	/**
	 * Five rows of four, in row-major order.
	 */
	private static final int[] group2  = {
			R.id.S1, R.id.N1, R.id.N2, R.id.N3,
			R.id.Num1, R.id.Num2, R.id.Num3, R.id.N4,
			R.id.Num4, R.id.Num5, R.id.Num6, R.id.N5,
			R.id.Num7, R.id.Num8, R.id.Num9, R.id.N6,
			R.id.S19, R.id.Num0, R.id.S18, R.id.S9
	};

	@DimensionPixelSizeRes(R.dimen.shadow_padding)
	protected int shadowPadding;

	public NumBlockView(Context context) {
		super(context);
	}

	public NumBlockView (Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	public NumBlockView (Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setParentFragment(NumBlockLayoutFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Places the 3 × 3 group on top and shifts it right by half a button plus spacer so it centers
	 * over the four-wide group below. Example: border 10, spacer 0, button 44 gives a left margin
	 * of 32.
	 */
	public void loadVerticalView() {
		int i, j;

		int l_margin;
		int t_margin;
		int t_margin2;

		int k = 0;

		l_margin = x_border_size +x_spacer_size + (x_button_size + x_spacer_size)/2;
		t_margin = y_border_size +y_spacer_size;

		//group1

		for(i=0; i < 3; i++) {

			t_margin2 = t_margin + (y_button_size+y_spacer_size)*i;

			for(j=0; j < 3; j++) {

				int l_margin2 = l_margin + (x_button_size + x_spacer_size)*j;

				View container = createButtonView(l_margin2, t_margin2, NumBlockView.group1[k]);
				addView(container);
				container.measure(x_button_size, y_button_size);
				k++;
			}
		}

		//group2
		k=0;

		l_margin = x_border_size +x_spacer_size;
		// The 4 × 5 group starts below three button rows of group1 plus a y_small gap.
		t_margin = y_border_size +y_spacer_size + 3*(y_spacer_size + y_button_size) + y_small_size + y_spacer_size;


		for(i=0; i < 5; i++) {
			t_margin2 = t_margin + (y_button_size+y_spacer_size)*i;

			for(j=0; j < 4; j++) {
				int l_margin2 = l_margin + (x_button_size + x_spacer_size)*j;

				View container = createButtonView(l_margin2, t_margin2, NumBlockView.group2[k]);
				addView(container);
				container.measure(x_button_size, y_button_size);
				k++;
			}
		}
	}

	/**
	 * Places the 4 × 5 group on the left and the 3 × 3 group to its right, after a x_small gap,
	 * starting one button row lower.
	 */
	public void loadHorizontalView() {
		int i, j;

		int l_margin;
		int t_margin;
		int t_margin2;

		int k = 0;

		//group2

		l_margin = x_border_size + x_spacer_size;
		t_margin = y_border_size + y_spacer_size;


		for(i=0; i < 5; i++) {
			t_margin2 = t_margin + (y_button_size+y_spacer_size)*i;

			for(j=0; j < 4; j++) {
				int l_margin2 = l_margin + (x_button_size + x_spacer_size)*j;

				View container = createButtonView(l_margin2, t_margin2, NumBlockView.group2[k]);
				addView(container);
				container.measure(x_button_size, y_button_size);
				k++;
			}
		}

		//group1
		k = 0;

		l_margin = x_border_size + x_spacer_size + (x_spacer_size + x_button_size)*4 + x_small_size + x_spacer_size;
		t_margin = y_button_size + y_spacer_size + y_border_size + y_spacer_size;

		for(i=0; i < 3; i++) {

			t_margin2 = t_margin + (y_button_size+y_spacer_size)*i;

			for(j=0; j < 3; j++) {

				int l_margin2 = l_margin + (x_button_size + x_spacer_size)*j;

				View container = createButtonView(l_margin2, t_margin2, NumBlockView.group1[k]);
				addView(container);
				container.measure(x_button_size, y_button_size);
				k++;
			}
		}
	}

	/**
	 * Proportions in units: button 9, border 2, gap 4, spacer 0. The wide block is 71 units across
	 * and 49 down; the tall block is 40 across and 80 down. Each block is fitted inside w × h, and
	 * the one covering more area wins. Example: at 710 × 400 the wide block fits as 579 × 400
	 * against 200 × 400 for the tall one, so it wins. Then p = 400 / 49 ≈ 8.16, buttons are 73 px,
	 * borders 16 px, and since 579 > 400 the horizontal view is used.
	 */
	protected void onSizeChanged(int width, int height, int oldw, int oldh){
		super.onSizeChanged(width, height, oldw, oldh);

		//button parametrs in portion of vertical parametrs
		float p_spacer = 0;
		float p_border = 2;
		float p_button = 9;
		float p_small  = 4;

		float m_long;
		float n_long;
		float m_high;
		float n_high;

		float w_long = 5 * p_button + 6 * p_spacer + 2*p_border;
		float h_long = 7 * p_button + 9 * p_spacer + 2*p_border + p_small;
		float w_high = 8 * p_button + 10* p_spacer + 2*p_border + p_small;
		float h_high = 4 * p_button + 5 * p_spacer + 2*p_border;

		float w = this.getWidth();
		float h = this.getHeight();

		// scale factor of the chosen block of buttons
		float p;

		// Fits the 71:49 block: the height is the limit when the view is wider than that ratio.
		if((h / w) < (w_long / h_long)) {
			n_long = h;  //height of the block of buttons
			m_long = n_long * (h_long / w_long); //width of the block of buttons
		} else {
			m_long = w;  //width of the block of buttons
			n_long = m_long * (w_long / h_long); //height of the block of buttons
		}

		// Fits the 40:80 block the same way.
		if((h / w) < (w_high / h_high)) {
			n_high = h;  //height of the block of buttons
			m_high = n_high * (h_high / w_high); //width of the block of buttons
		} else {
			m_high = w;  //width of the block of buttons
			n_high = m_high * (w_high / h_high); //height of the block of buttons
		}


		// for this view choose which block should be used
		float n;
		float m;
		if((n_long * m_long) > (n_high * m_high)) {
			n = n_long;
			m = m_long;
			// p is pixels per unit, taken from whichever side limited the fit.
			if(n == h) { p = h / w_long; } else {p = w / h_long;}
		} else {
			n = n_high;
			m = m_high;
			if(n == h) { p = h / w_high; } else {p = w / h_high;}
		}

		//portion of parent layout
		float x_spacer = p_spacer * p / h;
		float x_border = p_border * p / h;
		float x_button = p_button * p / h;
		float x_small = p_small * p / h;

		float y_spacer = p_spacer * p / w;
		float y_border = p_border * p / w;
		float y_button = p_button * p / w;
		float y_small = p_small * p / w;

		// Dividing by h or w and multiplying back leaves each size at units × p, truncated to
		// whole pixels.
		x_spacer_size = (int)(h*x_spacer);
		x_border_size = (int)(h*x_border);
		x_button_size = (int)(h*x_button);
		x_small_size = (int)(h*x_small);

		y_spacer_size = (int)(w*y_spacer);
		y_border_size = (int)(w*y_border);
		y_button_size = (int)(w*y_button);
		y_small_size = (int)(w*y_small);

		final int measuredWidth = (int)m;
		final int measuredHeight = (int)n;
		setMeasuredDimension(measuredWidth, measuredHeight);
		// Width below height selects the tall layout.
		if(!keysAdded) {
			keysAdded = true;
			if(m < n) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadVerticalView();
						// Writes the block size into the layout params so that later layouts keep
						// it; the cast requires the parent to supply RelativeLayout.LayoutParams.
						LayoutParams params = (LayoutParams) getLayoutParams();
						params.width = measuredWidth;
						params.height = measuredHeight;
						setLayoutParams(params);
						fragment.init();
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadHorizontalView();
						LayoutParams params = (LayoutParams) getLayoutParams();
						params.width = measuredWidth;
						params.height = measuredHeight;
						setLayoutParams(params);
						fragment.init();
					}
				});
			}
		}
	}

	private ImageButton createButton(int id) {
		ImageButton button = new ImageButton(getContext());
		button.setBackgroundResource(ThemeUtils.resolveAttr(R.attr.keyBackground, getContext()));

		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setAdjustViewBounds(true);
		// The id comes from the group arrays so each key can be found by that id.
		button.setId(id);

		return button;
	}

	/**
	 * The wrapper is one button in size and positioned only by its left and top margins; the
	 * button sits inside it within shadowPadding on every side.
	 */
	private View createButtonView(int left_margin, int top_margin, int id) {
		ImageButton button = createButton(id);

		LayoutParams params;
		params = new LayoutParams(x_button_size , y_button_size);
		params.setMargins(left_margin, top_margin, 0, 0);

		FrameLayout frame = new FrameLayout(getContext());
		frame.setLayoutParams(params);
		frame.setBackgroundResource(R.drawable.shadow_outer);
		frame.setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);

		frame.addView(button);

		return frame;

	}
}
