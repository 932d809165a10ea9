/*
 * Shows a title-less dialog describing one workspace. onCreateView reads an int "id" from the
 * fragment arguments and uses it to load the workspace and its icon through the DAOs. It renders
 * the workspace's info HTML in a WebView, with a font colour that depends on the theme. A button
 * opens the workspace link in a browser. Arguments must be set before the view is created, because
 * getArguments() is read without a null check.
 */
package com.ixleza.client.fragments.dialogs;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.IconsDAO;
import com.ixleza.client.database.dao.WorkspacesDAO;
import com.ixleza.client.models.Workspace;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;

/**
 * Modal fragment used to display info about a program.
 */
public class ProgramInfoDialogFragment extends DialogFragment {
	/**
	 * The same tag is used to find an earlier instance and to show this one, so showing again
	 * removes the instance found under it.
	 */
	String tag = "info_dialog";
	/**
	 * If a caller sets this before the view is created, that database is used; otherwise the
	 * shared helper's database is opened in onCreateView.
	 */
	public SQLiteDatabase db;
	
	/**
	 * Shows the dialog in the given activity, replacing any previously shown instance.
	 */
	public void showInActivity(FragmentActivity activity){
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
	    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);
	    if (prev != null)
	    {
	        ft.remove(prev);
	    }
	    // Putting the transaction on the back stack lets Back reverse it, which dismisses this
	    // dialog and re-adds any instance it removed.
	    ft.addToBackStack(null);
	    show(ft, tag);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_dialog_program_info, container, false);

		// set size to percentage of available real estate, once the layout pass is done
		final RelativeLayout content = (RelativeLayout) view.findViewById(R.id.dialog_content);
		// Sizing waits for the first layout pass, when the activity window and display can be
		// measured; the listener then removes itself so the new layout params don't start endless
		// re-layouts.
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	// get the available real estate;
		    	int screenSize = getResources().getConfiguration().screenLayout &
		                Configuration.SCREENLAYOUT_SIZE_MASK;
		    	LinearLayout.LayoutParams params;
		    	int width;
		    	int height;
		    	Display display = getActivity().getWindowManager().getDefaultDisplay();
		    	Point size = new Point();
		    	display.getSize(size);

		    	// Small, normal and unknown screen sizes get 70% of the display, large and xlarge
		    	// get 50%; for example, a normal 1080x1920 display gives 756x1344.
		    	switch (screenSize) {
		    	case Configuration.SCREENLAYOUT_SIZE_SMALL:
		    		width = (int)(0.7 * size.x);
		    		height = (int)(0.7 * size.y);
		    		break;
		    	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		    		width = (int)(0.7 * size.x);
		    		height = (int)(0.7 * size.y);
		    		break;
		    	case Configuration.SCREENLAYOUT_SIZE_LARGE:
		    		width = (int)(0.5 * size.x);
		    		height = (int)(0.5 * size.y);
		    		break;
		    	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		    		width = (int)(0.5 * size.x);
		    		height = (int)(0.5 * size.y);
		    		break;
		    	default:
		    		width = (int)(0.7 * size.x);
		    		height = (int)(0.7 * size.y);
		    		break;
		    	}

		    	// Before Jelly Bean only the older removeGlobalOnLayoutListener name exists; the
		    	// newer method is API 16+.
		    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		    		content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    	} 
		    	else {
		    		content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    	}

		    	params = new LinearLayout.LayoutParams(width, height);
		    	    
				content.setLayoutParams(params);
		    }
		 });

		
		ImageView tools = (ImageView) view.findViewById(R.id.header_icon);
		tools.setImageResource(R.drawable.w_tools_list);
		
		ImageView closeButton = (ImageView) view.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// set the info as the title
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialogTitle.setText("Program Info");
		
		// get the id
		Bundle args = getArguments();
		final int workspaceId = args.getInt("id");
		
		if (db == null) {
			DatabaseHelper helper = DatabaseHelper.getInstance(getActivity());
			db = helper.openDataBase();
			
		}
		
		
		WorkspacesDAO workspacesDAO = new WorkspacesDAO(db);
		IconsDAO iconsDAO = new IconsDAO(db);
		
		final Workspace workspace = workspacesDAO.getWorkspaceInfo(workspaceId);

		// get the icon
		Drawable drawable = iconsDAO.getIcon(workspace.getIcon(), "w_", workspace.getRelationId());
		// When no icon is found, the w_tools_list image set earlier stays.
		if (drawable != null) {
			tools.setImageDrawable(drawable);
		}
		
		
		String iconPrefix = ThemeUtils.getIconPrefix(PreferencesUtils.getInstance(getActivity()));
		
		String html = workspace.getInfo();
		// A workspace with no info shows an empty page instead of failing on replace.
		if(html == null) html = "";
		String fontColor = "#000000";
		
		// The "w_" icon prefix marks the theme that needs white text; every other prefix keeps
		// black.
		if(iconPrefix.equals("w_")) {
			fontColor = "#FFFFFF";
		}
		
		
		// The style is injected only when the HTML contains a literal "<html>" tag; a fragment
		// such as "<p>Hi</p>" gets no padding and the WebView's default colour.
		html = html.replace("<html>", "<html><head><style>body{padding:10px;color:"+ fontColor +"}</style></head>");
		
		
		// set the html content
		WebView webView = (WebView) view.findViewById(R.id.info);
		// A transparent background lets the dialog's own background show behind the HTML.
		webView.setBackgroundColor(Color.TRANSPARENT); 
		// The data URI ends at a bare '#' (the style's colour has one), so '%' and '#' are escaped.
		webView.loadData(html.replace("%", "%25").replace("#", "%23"),"text/html; charset=UTF-8", null);
		
		
		// set the link
		Button button = (Button) view.findViewById(R.id.link);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = workspace.getLink();
				
				// if the url doesn't start with https:// or http://, prepend http://
				if (!url.startsWith("https://") && !url.startsWith("http://")){
				     url = "http://" + url;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				getActivity().startActivity(browserIntent);
			}
		});
		
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // STYLE_NO_TITLE drops the window title because the layout draws its own header and title
	    // text.
	    setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());	
	}
}
