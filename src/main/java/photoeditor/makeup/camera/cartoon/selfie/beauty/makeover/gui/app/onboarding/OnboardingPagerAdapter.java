/*
 * Supplies the onboarding pager with one page per entry of a fixed video list. Each page shows a
 * title and a looping raw video, and the first page also shows an extra text line. The video and
 * title arrays are parallel by index, and their shared length is the page count. The ViewPager
 * creates and removes pages through instantiateItem and destroyItem, and each page's root view is
 * its own key object.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import timber.log.Timber;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class OnboardingPagerAdapter extends PagerAdapter
{
    private Context context;
    /**
     * Video view of the page instantiated most recently. This is not always the visible page,
     * since the pager creates neighbouring pages ahead of time.
     */
    private VideoView currentVideoView;
    private int[] videoResources;
    private int[] titleResources;

    OnboardingPagerAdapter(final Context context) {
        this.videoResources = new int[] { R.raw.blemish_video, R.raw.blur_video, R.raw.crop_video };
        this.titleResources = new int[] { R.string.welcome_to, R.string.turn_your_photo_into_art, R.string.make_every_photo_count };
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.videoResources.length;
    }

    @Override
    public Object instantiateItem(final ViewGroup viewGroup, final int n) {
        final ViewGroup viewGroup2 = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.screen_onboarding_video, viewGroup, false);
        ((TextView) viewGroup2.findViewById(R.id.tv_onboarding_title)).setText(titleResources[n]);
        final TextView textView = viewGroup2.findViewById(R.id.tv_onboarding_selfix);
        // Only page 0 sets this text visible; other pages keep the layout's default visibility.
        if (n == 0) {
            textView.setVisibility(View.VISIBLE);
        }
        this.currentVideoView = viewGroup2.findViewById(R.id.video_view_onboarding);
        this.currentVideoView.getHolder().setSizeFromLayout();
        try {
            Timber.d("videoView.hasFocus() %s", this.currentVideoView.hasFocus());
            final int n2 = this.videoResources[n];
            this.currentVideoView.setVideoURI(Uri.parse("android.resource://" +  this.context.getPackageName() + "/" + n2));
            // Looping is set in the prepared callback, where the player is handed over.
            this.currentVideoView.setOnPreparedListener(player -> player.setLooping(true));
            this.currentVideoView.start();
            this.currentVideoView.requestFocus();
            Timber.d("videoView %s", this.currentVideoView);
            Timber.d("videoView.isPlaying? %s", this.currentVideoView.isPlaying());
        } catch (Exception ex) {
            Timber.e(ex, "videoViewError");
        }
        viewGroup.addView(viewGroup2);
        return viewGroup2;
    }

    @Override
    public void destroyItem(final ViewGroup viewGroup, final int n, final Object o) {
        viewGroup.removeView((View)o);
        // The destroyed page's own video stops, not the one created last.
        final VideoView videoView = ((View)o).findViewById(R.id.video_view_onboarding);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public boolean isViewFromObject(final View view, final Object o) {
        return view == o;
    }
}
