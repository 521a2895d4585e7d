/*
 * React Native module named PluginList. Each method hands its arguments, the React context and the
 * JavaScript callbacks to another class, for HTTP and file saving, SQL on the DBManager it keeps,
 * the contact picker, location, key-value storage, the icon badge, sharing and a network trace.
 * Picking a contact is the one two-step path: selectContact keeps the callback and starts the
 * picker, and onActivityResult later passes the result and that callback to ContactResult.
 */
package io.aldalio.door;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.provider.ContactsContract;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import io.aldalio.door.SQl.DBManager;
import io.aldalio.door.Share.UmengShare;
import io.aldalio.door.badge.VivoBadge;
import io.aldalio.door.location.GPSLocation;
import io.aldalio.door.nettrace.Task.NetTraceTask;
import io.aldalio.door.sandaiji.ContactResult;
import io.aldalio.door.sandaiji.InteractPlug;

import java.io.UnsupportedEncodingException;

/**
 * The JavaScript module "PluginList": each method hands on to the class that does the job.
 */
public class PluginList extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Request code that marks the contact picker's result, since the listener also receives the
     * results of other requests.
     */
    private static final int PICK_CONTACT = 1;
    private final ReactApplicationContext context;
    private final DBManager dbManager;
    /**
     * Kept from the latest selectContact until its result arrives; a second call before then
     * replaces it.
     */
    private Callback contactCallback;

    public PluginList(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        // One database helper for the module's lifetime, shared by select and handleSql.
        dbManager = new DBManager(reactContext, DBManager.DATABASE_VERSION);
        // Registering here is what routes the picker's results to onActivityResult.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "PluginList";
    }

    @ReactMethod
    public void HttpRequest(ReadableMap option, Callback success, Callback error) throws UnsupportedEncodingException {
        InteractPlug.getInstance().HttpRequest(option, success, error, context.getApplicationContext());
    }

    @ReactMethod
    public void saveTXT(String btn, String text, Callback success, Callback error) {
        InteractPlug.getInstance().saveTXT(btn, text, context, success, error);
    }

    @ReactMethod
    public void select(String sql, Callback callback) {
        dbManager.select(sql, callback);
    }

    @ReactMethod
    public void handleSql(String sql, Callback callback) {
        dbManager.handleSql(sql, callback);
    }

    @ReactMethod
    public void selectContact(Callback callback) {
        contactCallback = callback;
        getCurrentActivity().startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored.
        if (requestCode == PICK_CONTACT) {
            ContactResult.getInstance().doresult(requestCode, resultCode, data, context, contactCallback);
        }
    }

    @ReactMethod
    public void getLocation(final Callback callback) {
        // Sets the address callback on the GPSLocation instance; once an address arrives,
        // JavaScript is answered with what storage holds under "location", not with the address
        // object.
        GPSLocation.getInstance(context).setAddressCallback(new GPSLocation.AddressCallback() {
            // Coordinates alone answer nothing.
            @Override
            public void onGetLocation(double latitude, double longitude) {
            }

            @Override
            public void onGetAddress(Address address) {
                callback.invoke(ToolsStorage.getStorage(context, "location"));
            }
        });
    }

    @ReactMethod
    public void getStorage(String key, Callback callback) {
        // Answers at once with the value stored under key.
        callback.invoke(ToolsStorage.getStorage(context, key));
    }

    @ReactMethod
    public void removeStorage(String key) {
        ToolsStorage.removeStorage(context, key);
    }

    @ReactMethod
    public void setBadgeCount(int count) {
        VivoBadge.getInstance().applyCount(context, count);
    }

    @ReactMethod
    public void share(String type, String content, String url, String image, String imgPath, String description) {
        UmengShare.getShareInstance().displayShare(getCurrentActivity(), type, content, url, image, imgPath, description);
    }

    @ReactMethod
    public void netTrace(String url, Callback callback) {
        // A new NetTraceTask for each call, given the current activity and the JavaScript
        // callback.
        new NetTraceTask(context, getCurrentActivity(), url, callback).doTask();
    }
}
