/*
 * Runs a video ad on a Robolectric host and then sends one object through each JSON converter,
 * printing what it sees instead of asserting it. The media player shadow is told the ad URL's
 * length, the activity is brought up, and the network is set to Wi-Fi. A video view and a control
 * panel are attached to the window and tied together by a presenter. A tap on the play button and
 * two rounds of main-looper idling drive playback, first to its start and then far enough to cover
 * its length. The second half turns a Greeting into a JSON request body and a JSON string into a
 * Reply.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.views.NativeVideoControlPanel;
import com.huawei.openalliance.ad.views.NativeVideoPresenter;
import com.huawei.openalliance.ad.views.VideoView;

import https.Converter;

import java.util.Arrays;
import java.util.List;

import net.synovel.JsonConverterFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The library's example, run with: mvn -B test -Dtest=Example
 * A video ad played on the Android host, then a request and a response through the JSON
 * converters.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Only the annotated fields are sent: name goes out under user_name, and tags goes out under
     * its own name as a JSON array.
     */
    public static class Greeting {
        @com.huawei.agconnect.https.annotation.Field("user_name")
        public String name = "Ann";

        @com.huawei.agconnect.https.annotation.Field
        public List<String> tags = Arrays.asList("new", "video");
    }

    /**
     * code is matched to the JSON key of the same name, and message is matched to ret_msg through
     * Result.
     */
    public static class Reply {
        public int code;

        @com.huawei.agconnect.https.annotation.Result("ret_msg")
        public String message;
    }

    @Test
    public void run() throws Exception {
        String url = "https://localhost/ad.mp4";
        // Must run before the player is handed this URL, because the shadow player knows only
        // media registered here; this entry is 5000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // setup() takes the activity through create, start and resume, so the views added below
        // are attached and isShown can return true.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's network is Wi-Fi, so a tap plays without the mobile data notice.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FrameLayout root = new FrameLayout(activity);
        VideoView videoView = new VideoView(activity);
        NativeVideoControlPanel panel = new NativeVideoControlPanel(activity);
        root.addView(videoView);
        root.addView(panel);
        activity.setContentView(root);
        NativeVideoPresenter presenter = new NativeVideoPresenter(videoView, panel);
        presenter.setVideoUrl(url);
        presenter.setPreferStartPlayTime(1000);

        panel.getPlayButton().performClick();
        // The click only posts work; idle() runs what the main looper holds, including the shadow
        // player's callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after a tap on play: state " + videoView.getCurrentState()
                + ", player " + shadowOf(videoView.agent.mediaPlayer).getState()
                + " at " + videoView.getCurrentPosition() + " ms, preview shown "
                + panel.getPreviewImage().isShown() + ", play button shown "
                + panel.getPlayButton().isShown());
        // Advances the paused clock by 5 s and runs the delayed tasks that come due, which covers
        // the whole 5000 ms even from position 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        System.out.println("at the end: state " + videoView.getCurrentState()
                + ", end cover shown " + panel.getEndCoverView().isShown());

        Converter<Greeting, RequestBody> toJson =
                new JsonConverterFactory().createRequestConverter();
        Buffer body = new Buffer();
        toJson.convert(new Greeting()).writeTo(body);
        System.out.println("request body: " + body.readUtf8());
        Reply reply = new JsonConverterFactory().createResponseConverter(Reply.class).convert(
                ResponseBody.create(MediaType.parse("application/json"),
                        "{\"code\":0,\"ret_msg\":\"welcome\"}"));
        System.out.println("response object: code " + reply.code + ", message " + reply.message);
    }
}
