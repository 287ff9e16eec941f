/*
 * Wraps MoPub rewarded videos for one ad unit behind a shared instance and reports results to a
 * single callback object. loadVideo either reports an already available video at once or starts a
 * load and registers the listener. showVideo plays an available video, or reports failure and
 * triggers a new load. The rewardVideoIsLoaded and isWatchingRewardedVideo flags are shared
 * between these methods and the listener callbacks, and initCallbacks should run before loading,
 * because notifications arriving while the callback is null are dropped.
 */
package com.torbenor.petitbac.managers;

import android.app.Activity;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class HWMRewardedVideoManager {

    private static HWMRewardedVideoManager _instance = null;
    private static final String REWARD_VIDEO_AD_UNIT = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
    /**
     * Receiver of load and watch results; it may be null, and every notification checks for that
     * first.
     */
    private HWMIRewardedVideo iRewardedVideo;
    /**
     * Set true when a video is found or finishes loading, and cleared whenever showVideo runs,
     * whether or not a video was there.
     */
    public Boolean rewardVideoIsLoaded = false;
    /**
     * True only between a showVideo that starts playback and the first closed or completed
     * callback, so didFinishToWatchVideo fires once per viewing even if both callbacks arrive.
     */
    private Boolean isWatchingRewardedVideo = false;


    public static HWMRewardedVideoManager getInstance() {
        if (_instance == null) {
            _instance = new HWMRewardedVideoManager();
        }

        return _instance;
    }

    public void initCallbacks(HWMIRewardedVideo iRewardedVideo) {
        this.iRewardedVideo = iRewardedVideo;
    }

    /**
     * Builds an anonymous listener and installs it through MoPubRewardedVideos for every
     * rewarded-video event.
     */
    private void initListeners () {
        MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                System.out.println(">>>>>>>>> Reward video load success"); // called when the video for the given adUnitId has loaded

                // The flag is set before notifying, so a callback that reads rewardVideoIsLoaded
                // sees true.
                rewardVideoIsLoaded = true;
                if (iRewardedVideo != null) {
                    iRewardedVideo.didSuccessToLoadVideo();
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                // Load failures are only logged; rewardVideoIsLoaded keeps its value and the
                // callback is not told.
                System.out.println(">>>>>>>>> Reward video load failure : " + errorCode); // called when a video fails to load for the given adUnitId

            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                System.out.println(">>>>>>>>> Reward video started"); // called when a rewarded video starts playing.

            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                System.out.println(">>>>>>>>> Reward video playback error"); // called when a rewarded video encounters an error during playback.
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {

                System.out.println(">>>>>>>>> Reward video clicked"); // called when a user clicks on a rewarded video.

            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                System.out.println(">>>>>>>>> Reward video closed"); // called when a rewarded video is closed.

                System.out.println("=========== Reward video closed : " + String.valueOf(isWatchingRewardedVideo));
                // Only a viewing started by showVideo counts; clearing the flag makes a later
                // completed callback for the same viewing do nothing.
                if(isWatchingRewardedVideo) {
                    if (iRewardedVideo != null) {
                        iRewardedVideo.didFinishToWatchVideo();
                    }
                    isWatchingRewardedVideo = false;
                }
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                // called when the video for the given adUnitId has been watched until the end.
                System.out.println(">>>>>>>>> Reward video completed");

                System.out.println("=========== Reward video completed : " + String.valueOf(isWatchingRewardedVideo));

                // Same guard as in onRewardedVideoClosed: whichever of closed or completed comes
                // first reports the finish and clears the flag.
                if(isWatchingRewardedVideo) {
                    if (iRewardedVideo != null) {
                        iRewardedVideo.didFinishToWatchVideo();
                    }
                    isWatchingRewardedVideo = false;
                }
            }
        };

        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
    }

    /**
     * If MoPub already holds a video for the ad unit, success is reported at once with no load;
     * otherwise rewarded videos are initialized for the activity, a load is requested and the
     * listener is installed, whose load-success callback reports the result later.
     */
    public void loadVideo (Activity activity) {
        if (MoPubRewardedVideoManager.hasVideo(REWARD_VIDEO_AD_UNIT)) {
            System.out.println(">>>>>>>>> Has reward video");
            rewardVideoIsLoaded = true;

            if (iRewardedVideo != null) {
                iRewardedVideo.didSuccessToLoadVideo();
            }
        }
        else {
            System.out.println(">>>>>>>>>>>>>>> Loading reward video ad");
            MoPubRewardedVideos.initializeRewardedVideo(activity);

            MoPubRewardedVideos.loadRewardedVideo(REWARD_VIDEO_AD_UNIT);

            initListeners();
        }
    }

    public void showVideo (Activity activity) {
        if (MoPubRewardedVideoManager.hasVideo(REWARD_VIDEO_AD_UNIT)) {
            // The flag is cleared in both branches, since the video is either being consumed by
            // playback or missing.
            rewardVideoIsLoaded = false;
            isWatchingRewardedVideo = true;

            MoPubRewardedVideos.showRewardedVideo(REWARD_VIDEO_AD_UNIT);
        }
        else {
            // With no video, the callback first hears didFailToLoadVideo, then loadVideo starts a
            // new load, and it may report success at once if a video became available meanwhile.
            rewardVideoIsLoaded = false;
            if (iRewardedVideo != null) {
                iRewardedVideo.didFailToLoadVideo();
            }

            loadVideo(activity);
        }
    }

    /**
     * Asks MoPub directly instead of reading rewardVideoIsLoaded, so the answer reflects the ad
     * unit's current state.
     */
    public boolean hasVideo () {
        return MoPubRewardedVideoManager.hasVideo(REWARD_VIDEO_AD_UNIT);
    }

    /**
     * Implemented by the caller to react to a loaded video, a finished viewing, and a missing
     * video at show time.
     */
    public interface HWMIRewardedVideo {
        void didSuccessToLoadVideo();
        void didFinishToWatchVideo();
        void didFailToLoadVideo();
    }
}
