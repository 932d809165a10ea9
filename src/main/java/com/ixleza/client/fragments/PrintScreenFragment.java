/*
 * Shows screenshots of one remote display and keeps a browsable history of them in storage. The
 * refresh button asks the remote side for a capture and greys out the buttons; the
 * PrintScreenEvent handler shows the image, saves it, moves to it and enables the buttons again.
 * files and index are the shared browsing state: files is reloaded from storage after each save or
 * delete, and index points at the shown capture, or is -1 when there is none. onResume and onPause
 * tell the remote side when this display enters and leaves the screenshot activity.
 */
package com.ixleza.client.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixleza.client.R;
import com.ixleza.client.events.ConnectionEstablishedEvent;
import com.ixleza.client.events.PrintScreenEvent;
import com.ixleza.client.photoview.PhotoViewAttacher;
import com.ixleza.client.utils.FileUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.views.ThemeButton;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * The Print Screen Fragment
 */
public class PrintScreenFragment extends CoreFragment {

    ImageView screenShot;
    ImageButton refresh;

    EventBus bus;

    /**
     * Created on the thread that builds the fragment, so work posted to it runs there; onEvent
     * uses it to update views from EventBus's posting thread.
     */
    Handler handler = new Handler();

    int display;

    PhotoViewAttacher mAttacher;

    ArrayList<View> buttons = new ArrayList<View>();

    FileUtils fileUtils;
    File[] files;

    /**
     * -1 means there is nothing to show; any other value is a position in files.
     */
    int index = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registering the EventBus
        bus = EventBus.getDefault();
        bus.register(this);

        // Getting the display number from the parent tag
        display = Integer.parseInt(getParentFragment().getTag().replace("screen", ""));

        fileUtils = new FileUtils(getActivity());
        files = fileUtils.getImages();
        if (files != null) {
            // Starts on the last file; an empty array also gives -1, the same as no files.
            index = files.length - 1;
        }

        final RemoteControl remoteControl = getRemoteControl();

        // Inflating the fragment
        View layout = inflater.inflate(R.layout.fragment_print_screen, container, false);
        // Initializing the header View
        HeaderFragment headerFragment = ((MainFragment) getParentFragment()).getHeaderFragment();
        headerFragment.setIcon(R.drawable.w_printscreen);
        headerFragment.setTitle("Print Screen");

        addShowAboutDialogAction();

        screenShot = (ImageView) layout.findViewById(R.id.screenshot);

        if (index != -1) {
            screenShot.setImageDrawable(new BitmapDrawable(getResources(), fileUtils.getImage(files[index].getName())));
        }

        // The attacher adds zooming to the image view and is told to update after each image
        // change.
        mAttacher = new PhotoViewAttacher(screenShot);

        refresh = (ImageButton) layout.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Check if socket is open
                if (remoteControl.socket != null) {
                    // The buttons stay disabled until a PrintScreenEvent or a
                    // ConnectionEstablishedEvent enables them; with no socket, nothing is sent and
                    // nothing is disabled.
                    disableButtons();
                    // Sending take screenshot packet
                    remoteControl.sendScreenShot();
                }

            }
        });
        buttons.add(refresh);

        ImageButton trashButton = (ImageButton) layout.findViewById(R.id.trash);
        trashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The length check covers the state after the last capture was deleted, when index
                // still holds its old value but the list is empty.
                if (index == -1 || files.length == 0) {
                    return;
                }
                fileUtils.deleteImage(files[index]);

                // Update files
                files = fileUtils.getImages();
                if (files == null || files.length == 0) {
                    // empty view;
                    
                    screenShot.setImageResource(android.R.color.transparent);
                    mAttacher.update();
                    
                    return;
                }
                // Keep the index within the remaining captures
                if (index > files.length - 1) {
                    // Deleting the last of three captures, at index 2, leaves two files and moves
                    // index to 1; deleting at a lower index keeps index, which then shows the
                    // following file.
                    index = files.length - 1;
                }
                screenShot.setImageDrawable(new BitmapDrawable(getResources(), fileUtils
                        .getImage(files[index].getName())));
                mAttacher.update();

            }
        });
        buttons.add(trashButton);
        
        ThemeButton previous = (ThemeButton) layout.findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(index > 0){
                    index--;
                    screenShot.setImageDrawable(new BitmapDrawable(getResources(), fileUtils
                            .getImage(files[index].getName())));
                    mAttacher.update();
                }
            }
        });
        buttons.add(previous);

        ThemeButton next = (ThemeButton) layout.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The null check covers storage that returned no list; the bound keeps index at
                // most files.length - 1.
                if(files != null &&index < files.length-1){
                    index++;
                    screenShot.setImageDrawable(new BitmapDrawable(getResources(), fileUtils
                            .getImage(files[index].getName())));
                    mAttacher.update();
                }
            }
        });
        buttons.add(next);
        
        return layout;
    }

    @Override
    public void onResume() {
        // Paired with onPause, which reports the startup activity for the same display.
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_PRINT_SCREEN, display);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Notify that display is not in screenshot anymore
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_STARTUP, display);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (bus != null) {
            // Matches the registration made in onCreateView, so each created view holds one
            // registration.
            bus.unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Eventbus method which update the screenshot when event is triggered
     * 
     * @param event PrintScreenEvent
     */
    public void onEvent(final PrintScreenEvent event) {
        // The view updates are posted to the handler because the event may arrive off the thread
        // that owns the views.
        handler.post(new Runnable() {

            @Override
            public void run() {
                screenShot.setImageDrawable(event.getData());
                mAttacher.update();

                // The file is named by the current time in milliseconds. External storage is tried
                // first, then internal; on success the list is reloaded and index moves to its
                // end. If both saves fail, the image is shown but not saved and index stays where
                // it was.
                String name = System.currentTimeMillis() + ".png";
                if (fileUtils.saveImageToExternalStorage(event.getData().getBitmap(), name)) {
                    files = fileUtils.getImages();
                    index = files.length - 1;
                } else {
                    if (fileUtils.saveImageToInternalStorage(event.getData().getBitmap(), name)) {
                        files = fileUtils.getImages();
                        index = files.length - 1;
                    }
                }
                // The buttons are enabled again whether or not the save worked.
                enableButtons();
            }
        });
    }

    /**
     * A restored connection enables buttons that a refresh left disabled.
     */
    public void onEvent(ConnectionEstablishedEvent event) {
        enableButtons();
    }

    /**
     * This function disable screenshot buttons while waiting for
     * PrintScreenEvent
     */
    void disableButtons() {
        for (View btn : buttons) {
            // Half alpha marks the buttons as inactive, and setClickable(false) stops their click
            // listeners from firing.
            btn.setAlpha((float) 0.5);
            btn.setClickable(false);
        }
    }

    /**
     * This function enables buttons after a screenshot is received
     */
    void enableButtons() {
        for (View btn : buttons) {
            btn.setAlpha((float) 1);
            btn.setClickable(true);
        }
    }
}
