package com.ixvarex.socialmedialibrary.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.ixvarex.socialmedialibrary.R;

import java.util.Arrays;
import java.util.List;

/**
 * This activity sends a Facebook post through an intent. 
 * Updates a status message or uploads a photo on user's Facebook account. 
 * <br><br>
 * It is recommended that the user OVERRIDE the FOUR ABSTRACT methods of this class and add specific code for displaying his/her OWN application's activity. 
 *
 */
public abstract class IxvaRex_BaseFacebookActivity extends Activity {
	
    private UiLifecycleHelper uiHelper;
    /**
     * Set when a post had to start a login first. update() clears it and runs the pending action
     * once the session is open.
     */
    private boolean postOnceAfterLogin = false;
    private LoginButton loginButton;
    private String status_message;
    private String photo_description;
    private Bitmap photo; 
    private TextView tv_text;
    
    /**
     * Requested when an open session lacks it. hasPublishPermission checks for the same name.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
    //enum to keep track of Facebook post type to perform
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so a queued post survives the
     * activity being recreated.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private final String PENDING_ACTION_BUNDLE_KEY = "com.ixvarex.socialmedialibrary.facebook:PendingAction";

	/**
	 * Call super.onCreate(savedInstanceState) first in the subclass's onCreate method to generate R.layout.facebook_login!
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The helper must receive every lifecycle call below. It forwards session state changes to
        // callback.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // Must come after requestWindowFeature, because requesting window features once content is
        // set throws.
        setContentView(R.layout.facebook_login);

        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            // A bundle from onSaveInstanceState always holds this key. valueOf would throw on a
            // missing or unknown name.
            pendingAction = PendingAction.valueOf(name);
        }        

        // Created in code. This class only clicks it programmatically to start a login or a
        // logout.
        loginButton = new LoginButton(this);
        //without the Facebook app, log in through the web dialog
        if (!isFBAppInstalled()) {
        	loginButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);        	
        }
        
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                //giving the FB login status a chance to update...                
                update();
                // Runs any post that was waiting for the login to finish.
                handlePendingAction();
            }
        });
        
        //launch subclass's login activity
        fbLoginActivityOnCreate();
        
        // Needs a view with id tv_text in the current layout, because the post methods below write
        // to it.
        tv_text = (TextView)findViewById(R.id.tv_text);
        tv_text.setText(getString(R.string.ixvarex_social_media_library_fb_logging_in));
        
        //receive message
        int postType = getIntent().getIntExtra(FacebookPostType.POST_TYPE, FacebookPostType.LOG_OUT);
        String status_desc = getIntent().getStringExtra(FacebookPostType.STATUS_MESSAGE_OR_PHOTO_DESCRIPTION);
        String photo_path = getIntent().getStringExtra(FacebookPostType.PHOTO_BITMAP_PATH);
        
        Bitmap bitmap;
        // A missing POST_TYPE extra falls back to LOG_OUT, so starting this activity without
        // extras logs out. Any other value runs no action.
        switch(postType){
        	case FacebookPostType.STATUS_UPDATE:
        		facebookPostStatusUpdate(status_desc);
        		break;
        	case FacebookPostType.POST_PHOTO:
        		// decodeFile returns null when the file can't be decoded. postPhoto then drops the
        		// action.
        		bitmap = BitmapFactory.decodeFile(photo_path);
        		facebookPostPhoto(bitmap, status_desc);
        		break;
        	case FacebookPostType.LOG_OUT:
        		facebookLogOut();
        		break;
        }
    }
    
    /**
     * 
     * @return true if the device has Facebook installed on it
     */
    private boolean isFBAppInstalled(){
    	boolean known=false;
    	try{
			// Throws NameNotFoundException when the package is absent, which leaves known false.
			getPackageManager().getApplicationInfo(getString(R.string.ixvarex_social_media_library_fb_package_name), 0);
			known=true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return known;
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        update();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        // Lets a pending post outlive recreation during the login round trip.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
    	// Subclass cleanup runs before the helper and the superclass are torn down.
    	onCloseCleanUpResources();
        uiHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * When a Facebook post request is cancelled, dismiss the activity
     * @param session
     * @param state
     * @param exception
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // The dialog is shown and the activity closed only when a login is cancelled or denied
        // while a post is pending.
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                exception instanceof FacebookAuthorizationException)) {
                new AlertDialog.Builder(IxvaRex_BaseFacebookActivity.this)
                    .setTitle(R.string.ixvarex_social_media_library_fb_post_cancelled)
                    .setMessage(R.string.ixvarex_social_media_library_fb_post_permission_not_granted)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            pendingAction = PendingAction.NONE;
            finish();
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
        update();
    }

    /**
     * Checks login status. 
     */
    private void update() {
        Session session = Session.getActiveSession();
        boolean loggedIn = (session != null && session.isOpened());
        
        if (loggedIn) {
        	onLoggedIn();
            Toast.makeText(this, getString(R.string.ixvarex_social_media_library_fb_logged_in), Toast.LENGTH_SHORT).show();
            // One-shot flag. It is cleared before performPublish, so repeated update() calls
            // post only once. The login gives no publish permission, so performPublish asks for it.
            if(postOnceAfterLogin){
            	postOnceAfterLogin = false;
            	performPublish(pendingAction);
            }
        } 
    }

    /**
     * Triggers login button for logging out Facebook
     */
    protected void facebookLogOut(){
    	tv_text.setText(getString(R.string.ixvarex_social_media_library_fb_logging_out));
    	// Logout is triggered only when publish permission is present. A session opened without it
    	// is reported as not logged in. The session is closed directly, since the login button
    	// would only ask for a confirmation that finish() dismisses.
    	if(hasPublishPermission()){
    		Session.getActiveSession().closeAndClearTokenInformation();
    		onLoggedOut();
        	Toast.makeText(this, getString(R.string.ixvarex_social_media_library_fb_logged_out), Toast.LENGTH_SHORT).show();
    	}else{
    		//exit if state is not logged in
    		Toast.makeText(this, getString(R.string.ixvarex_social_media_library_fb_not_logged_in), Toast.LENGTH_SHORT).show();
    	}
    	// Finishes in both branches, because this activity exists to run a single action.
    	finish();
    }

    /**
     * Logs the user into Facebook, uploads a photo with the given description onto the user's Facebook account. 
     * @param photo
     * @param photo_description_input
     */
    protected void facebookPostPhoto(Bitmap photo, String photo_description_input){
    	tv_text.setText(getString(R.string.ixvarex_social_media_library_fb_uploading_photo));
    	photo_description = photo_description_input;
    	this.photo = photo;
    	performPublish(PendingAction.POST_PHOTO);
    }

    /**
     * Logs the user into Facebook, updates a status message on user's Facebook account. 
     * @param status_message_input
     */
    protected void facebookPostStatusUpdate(String status_message_input){
    	tv_text.setText(getString(R.string.ixvarex_social_media_library_fb_updating_status));
    	status_message = status_message_input;
    	performPublish(PendingAction.POST_STATUS_UPDATE);
    }
    
    /**
     * 
     * @return true if Facebook publish action was enabled (as by logging in)
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // Checks the permissions granted to the active session, not whether the session is open.
        return session != null && session.getPermissions().contains("publish_actions");
    }

    /**
     * Displays result of the Facebook post via a Toast message, then closes the activity
     * @param action
     * @param result
     * @param error
     */
    private void showPublishResult(String action, GraphObject result, FacebookRequestError error) {
        String title = null;
        String alertMessage = null;
        
        if (error == null) {
            title = getString(R.string.ixvarex_social_media_library_fb_post_successful_title);
            // On success the response is read as an object with an id field.
            String id = result.cast(GraphObjectWithId.class).getId();
            alertMessage = getString(R.string.ixvarex_social_media_library_fb_post_successful_message) + " " +action+" "+id;
        } else {
            title = getString(R.string.ixvarex_social_media_library_fb_post_error_title);
            alertMessage = error.getErrorMessage();
        }
        Toast.makeText(this, title + ": " + alertMessage, Toast.LENGTH_SHORT).show();
        // Every completed request closes the activity, whether it succeeded or failed.
        finish();
    }

    /**
     * Launch the correct Facebook post request
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        // these actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_PHOTO:
                postPhoto();
                break;
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
            case NONE:
            default:
                break;
        }
    }
    
    /**
     * Status update Facebook request
     */
    private void postStatusUpdate() {
        // With nothing to post, the action is dropped instead of being queued again.
        if (status_message == null) {
            pendingAction = PendingAction.NONE;
        } else if (hasPublishPermission()) {
            Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), status_message,
                    new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    showPublishResult(status_message, response.getGraphObject(), response.getError());
                }
            });
            request.executeAsync();
        } else {
            // Without permission the action stays queued, and a later session change or login
            // retries it.
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }

    /**
     * Upload photo Facebook request
     */
    private void postPhoto() {
    	if(photo == null){
    		pendingAction = PendingAction.NONE;
    	}else if (hasPublishPermission()) {
            Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), photo, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    showPublishResult(getString(R.string.ixvarex_social_media_library_fb_photo_post), response.getGraphObject(), response.getError());
                }
            });
            Bundle params = request.getParameters();
            if(photo_description==null){
            	// A null description becomes an empty message parameter.
            	photo_description="";
            }
            // The upload request takes its caption from the "message" parameter.
            params.putString("message", photo_description);
            request.executeAsync();
        } else {
            pendingAction = PendingAction.POST_PHOTO;
        }
    }

    /**
     * Facebook permission checker. See {@link #hasPublishPermission()}
     * @param action
     */
    private void performPublish(PendingAction action) {
        Session session = Session.getActiveSession();
        // With no active session, nothing is queued or requested.
        if (session != null) {
            // Set before any request so that handlePendingAction and the session callback can see
            // it.
            pendingAction = action;
            if (hasPublishPermission()) {
                // if we have permissions, then try the pending action right now
                handlePendingAction();
            } else {
            	if(session.isOpened()){
	                // logged in but without publish permission, so ask for it
	            	session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSIONS));
            	}else{
            		//launch the Facebook login screen or Authorization dialog
	                loginButton.performClick();
	                //signal that a post request is pending
	                postOnceAfterLogin=true;
            	}
            }
        }
    }
    
    /**
     * Typed view of the response, used to read the id of the posted object
     */
    private interface GraphObjectWithId extends GraphObject {
        /**
         * Maps to the "id" field of the Graph response.
         */
        String getId();
    }


    /**
     * Called from onCreate() after the login button has been set up
     */
    protected abstract void fbLoginActivityOnCreate();
    
    /**
     * Called whenever the login status is checked and the session is open
     */
    protected abstract void onLoggedIn();
    
    /**
     * Called after a log out was triggered
     */
    protected abstract void onLoggedOut();
    
    /**
     * This is called in onDestroy(). Use it to close out your resources if necessary
     */
    protected abstract void onCloseCleanUpResources();

   
}
