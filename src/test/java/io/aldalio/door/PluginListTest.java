/*
 * Drives PluginList's methods from JavaScript's side, reading each result from an Answer callback.
 * HTTP calls go to MockWebServer, and contacts come from a ContentProvider registered under the
 * contacts authority. The Geocoder is replaced by a shadow that gives one fixed address. The other
 * tests cover the clipboard, a text file in external storage, SQL, stored values and the launcher
 * badge broadcast.
 */
package io.aldalio.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/**
 * Applies TaiyuanGeocoder in place of Geocoder for every test in the class, so getFromLocation
 * answers from the shadow whatever the coordinates.
 */
@Config(shadows = PluginListTest.TaiyuanGeocoder.class)
public class PluginListTest extends AppTest {
    private PluginList plugin;

    @Before
    public void setUp() {
        // No permissions are granted here.
        start();
        plugin = module(PluginList.class);
    }

    /**
     * Takes keys and values in turn, so map("a", "1") puts a to 1; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static WritableNativeMap map(String... keysAndValues) {
        WritableNativeMap map = new WritableNativeMap();
        for (int i = 0; i < keysAndValues.length; i += 2) map.putString(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * Always sends isGet false and reads only the first callback; the result is null if that
     * callback is not called within about 20 s.
     */
    private ReadableMap http(String url, WritableNativeMap header, WritableNativeMap config, WritableNativeMap data,
                             boolean isGetImg) throws Exception {
        WritableNativeMap option = new WritableNativeMap();
        option.putString("url", url);
        option.putMap("header", header);
        option.putMap("config", config);
        option.putMap("data", data);
        option.putBoolean("isGet", false);
        option.putBoolean("isGetImg", isGetImg);
        Answer answer = new Answer();
        plugin.HttpRequest(option, answer, new Answer());
        return (ReadableMap) answer.next();
    }

    @Test
    public void httpRequests() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("posted"));
            // Header and data keys go out with underscores turned into hyphens, except keys named
            // in ignoreTransformParam: x_token is sent as x-token while keep_me and user_id keep
            // theirs, and page_no becomes page-no.
            ReadableMap result = http(server.url("/post").toString(), map("x_token", "t", "keep_me", "k"),
                    map("ignoreTransformParam", "keep_me,user_id"), map("user_id", "7", "page_no", "2"), false);
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("t", request.getHeader("x-token"));
            assertEquals("k", request.getHeader("keep_me"));
            String form = request.getBody().readUtf8();
            assertTrue(form, form.contains("user_id=7") && form.contains("page-no=2"));
            assertEquals(200, result.getInt("code"));
            assertEquals("posted", result.getString("body"));

            server.enqueue(new MockResponse().setBody("got"));
            WritableNativeMap numbers = map("a_b", "1");
            numbers.putDouble("amount", 12.75);
            // castGet true sends a GET even though isGet is false, with the data in the query
            // string.
            http(server.url("/get").toString(), map(), map("castGet", "true"), numbers, false);
            request = server.takeRequest();
            assertEquals("GET", request.getMethod());
            // The regex accepts either parameter order, and 12.75 must appear as written.
            assertTrue(request.getPath(), request.getPath().matches("/get\\?(a-b=1&amount=12\\.75|amount=12\\.75&a-b=1)"));

            server.enqueue(new MockResponse().setBody("PNGBYTES"));
            // With isGetImg the body is saved to a file, and the result gives code 0 and the
            // file's path; a 404 answers -10 instead.
            result = http(server.url("/img").toString(), map(), map("castGet", "false"), map(), true);
            assertEquals(0, result.getInt("code"));
            assertEquals("PNGBYTES", new String(Files.readAllBytes(new File(result.getString("path")).toPath())));
            server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
            assertEquals(-10, http(server.url("/gone").toString(), map(), map(), map(), true).getInt("code"));
        }
        // Starting the server and then shutting it down gives a URL nobody answers, which the
        // plugin reports as code -1.
        MockWebServer closed = new MockWebServer();
        closed.start();
        String url = closed.url("/").toString();
        closed.shutdown();
        assertEquals(-1, http(url, map(), map(), map(), false).getInt("code"));
    }

    @Test
    public void saveTxtCopiesAndSaves() throws Exception {
        Answer answer = new Answer();
        // The first argument selects the action: 复制 copies to the clipboard and 保存 writes the
        // file.
        plugin.saveTXT("复制", "copied", answer, answer);
        assertEquals("复制成功", answer.next());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Saving a longer text and then a shorter one shows the file is replaced, not overwritten
        // in place; otherwise leftovers of the first text would follow "new".
        plugin.saveTXT("保存", "an older and longer text", answer, answer);
        plugin.saveTXT("保存", "new", answer, answer);
        // Each save answers through the callback, and next takes the oldest queued answer.
        assertEquals("保存成功", answer.next());
        File file = new File(Environment.getExternalStorageDirectory(), "查询信息.txt");
        assertEquals("new", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void sqlWritesAndSelects() throws Exception {
        Answer answer = new Answer();
        // Both rows go in with one statement; select answers a JSON array whose keys are the
        // column names or their aliases.
        plugin.handleSql("INSERT INTO Invoic_scan (scan, type, effectiveType) VALUES ('A1', '5', 1), ('B2', '0', 1)", answer);
        assertEquals("success", answer.next());
        plugin.select("SELECT scan, type AS num FROM Invoic_scan ORDER BY scan", answer);
        assertEquals("[{\"scan\":\"A1\",\"num\":\"5\"}]", answer.next().toString());
        // A statement SQLite rejects answers with its error text, here no such table, through the
        // same callback.
        plugin.handleSql("INSERT INTO nowhere VALUES (1)", answer);
        assertTrue(answer.next().toString().contains("no such table"));
    }

    /** Serves one contact, 7, and its phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone lookups come on a path under /data/phones with the contact id as the first
            // selection argument; any other URI lists the single contact.
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[] {"data1"});
                // The space and dashes are there to be stripped: the plugin answers 01012345678.
                if ("7".equals(args[0])) phones.addRow(new Object[] {" 010-1234-5678"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[] {"_id", "display_name"});
            contacts.addRow(new Object[] {"7", "李雷"});
            return contacts;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void selectContactGivesNameAndPhone() throws Exception {
        // Registering under the com.android.contacts authority routes the plugin's content queries
        // to Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Answer answer = new Answer();
        plugin.selectContact(answer);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick as the contacts app would, with the URI of contact 7.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("{\"name\":\"李雷\",\"phone\":\"01012345678\"}", answer.next().toString());
    }

    @Implements(Geocoder.class)
    public static class TaiyuanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("山西省");
            address.setLocality("太原市");
            address.setSubLocality("迎泽区");
            address.setFeatureName("柳巷");
            return List.of(address);
        }
    }

    @Test
    public void locationIsSavedAndGiven() throws Exception {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and given a last known position, so getLocation has a
        // position to geocode.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(37.87);
        location.setLongitude(112.55);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Answer answer = new Answer();
        plugin.getLocation(answer);
        // The reply uses single quotes and joins province, city, district and feature name into
        // address. It puts lon before lat, with the coordinates as strings.
        String saved = "{'province':'山西省','city':'太原市','district':'迎泽区','address':'山西省太原市迎泽区柳巷',"
                + "'lon':'112.55','lat':'37.87'}";
        assertEquals(saved, answer.next());
        // The same text is stored under location.
        assertEquals(saved, ToolsStorage.getStorage(context, "location"));
    }

    @Test
    public void storageAndBadge() throws Exception {
        ToolsStorage.saveStorage(context, "PushExtras", "{\"id\":1}");
        Answer answer = new Answer();
        plugin.getStorage("PushExtras", answer);
        assertEquals("{\"id\":1}", answer.next());
        plugin.removeStorage("PushExtras");
        plugin.getStorage("PushExtras", answer);
        // After removal the key answers an empty string, not null.
        assertEquals("", answer.next());

        // The badge count goes out as a broadcast, and the last one sent is the one checked.
        plugin.setBadgeCount(3);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", badge.getAction());
        assertEquals("io.aldalio.door", badge.getStringExtra("packageName"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("className"));
        assertEquals(3, badge.getIntExtra("notificationNum", 0));
    }
}
