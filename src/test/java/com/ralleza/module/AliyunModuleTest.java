/*
 * Calls AliyunModule and Notification methods by name through the React host, as JS would, with a
 * callback that queues each reply. Uploads go to a local OSS server that each test starts in a
 * temporary folder, with one bucket and fixed credentials. answer() waits for a reply and parses
 * it as JSON whose status the tests expect to be 0 or 1.
 */
package com.ralleza.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;
import com.ralleza.MainActivity;
import com.ralleza.MainApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import oss.standin.OssServer;

/** The JS calls of AliyunModule and Notification, through the registered package. */
@RunWith(RobolectricTestRunner.class)
public class AliyunModuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;
    private ReactInstanceManager host;
    private OssServer oss;
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    /**
     * Only the first callback argument is kept; the blocking queue lets answer() wait for replies
     * that come later or from another thread.
     */
    private final Callback callback = args -> answers.add(args[0]);

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        // The server knows the key id, secret and token that uploadArgs sends, so any other secret
        // should be refused.
        oss = new OssServer(tmp.newFolder("oss"), "STS.id", "secret", "token").start();
        oss.createBucket("voice-bucket");
    }

    @After
    public void stop() {
        oss.stop();
    }

    /**
     * Builds the nested map the module reads: oss.Bucket.Video holds the public Host, the server
     * endpoint and the bucket Name, and oss.Credentials holds the key. The answered url is Host, a
     * slash and name.
     */
    private WritableMap uploadArgs(String secret, String file) {
        WritableMap video = new JavaOnlyMap();
        video.putString("Host", "https://voice.example");
        video.putString("endpoint", oss.getEndpoint());
        video.putString("Name", "voice-bucket");
        WritableMap bucket = new JavaOnlyMap();
        bucket.putMap("Video", video);
        WritableMap credentials = new JavaOnlyMap();
        credentials.putString("AccessKeyId", "STS.id");
        credentials.putString("AccessKeySecret", secret);
        credentials.putString("SecurityToken", "token");
        WritableMap ossMap = new JavaOnlyMap();
        ossMap.putMap("Bucket", bucket);
        ossMap.putMap("Credentials", credentials);
        WritableMap map = new JavaOnlyMap();
        map.putMap("oss", ossMap);
        map.putString("file", file);
        map.putString("name", "rec/take1.wav");
        return map;
    }

    private JSONObject answer() throws Exception {
        // After 20 seconds without a reply, poll gives null and the JSON parse fails, so a lost
        // callback fails the test instead of hanging it.
        Object reply = answers.poll(20, TimeUnit.SECONDS);
        // Runs any work left queued on the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject((String) reply);
    }

    @Test
    public void uploadVoiceStoresTheRecordingAndAnswersItsUrl() throws Exception {
        File recording = new File(activity.getCacheDir(), "take1.wav");
        byte[] bytes = {'R', 'I', 'F', 'F', 1, 2, 3, 4, 5};
        Files.write(recording.toPath(), bytes);

        host.callFunction("AliyunModule", "uploadVoice", uploadArgs("secret", recording.getPath()), callback);

        JSONObject reply = answer();
        assertEquals(0, reply.getInt("status"));
        assertEquals("https://voice.example/rec/take1.wav", reply.getJSONObject("data").getString("url"));
        // The object lands under the server root as bucket/name and must match the uploaded bytes
        // exactly.
        assertArrayEquals(bytes, Files.readAllBytes(new File(oss.getRoot(), "voice-bucket/rec/take1.wav").toPath()));
    }

    @Test
    public void missingFileAndRefusedCredentialAnswerStatus1() throws Exception {
        host.callFunction("AliyunModule", "uploadVoice", uploadArgs("secret", "/no/such/take.wav"), callback);
        assertEquals(1, answer().getInt("status"));

        File recording = new File(activity.getCacheDir(), "take2.wav");
        Files.write(recording.toPath(), new byte[]{1, 2});
        // Only the secret differs from the server's. uploadArgs always names the object
        // rec/take1.wav, so its absence shows that neither failed call stored anything.
        host.callFunction("AliyunModule", "uploadVoice", uploadArgs("wrong", recording.getPath()), callback);
        assertEquals(1, answer().getInt("status"));
        assertFalse(new File(oss.getRoot(), "voice-bucket/rec/take1.wav").exists());
    }

    @Test
    public void requestContactAnswersTheUsersChoice() throws Exception {
        host.callFunction("AliyunModule", "requestContact", 0, callback);
        // The denial goes straight to the activity with request code 100; the pending callback
        // must then answer status 1.
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.READ_CONTACTS"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, answer().getInt("status"));

        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        // With CAMERA granted beforehand, this call must answer 0 without any permission result
        // being delivered.
        host.callFunction("AliyunModule", "requestContact", 1, callback);
        assertEquals(0, answer().getInt("status"));
    }

    @Test
    public void getVersionAnswersTheManifestVersionName() throws Exception {
        host.callFunction("Notification", "getVersion", callback);
        // getVersion answers the bare version string, not JSON, so the queue is read directly.
        assertEquals("1.0", answers.poll(1, TimeUnit.SECONDS));
    }
}
