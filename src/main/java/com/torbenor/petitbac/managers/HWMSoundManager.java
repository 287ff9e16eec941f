/*
 * Plays one short sound effect chosen by HWMSoundType, unless the preference "shouldPlaySound"
 * (true by default) is off. Each type maps to a primary raw resource and a fallback. The fallback
 * is tried only when creating a player for the primary returns null. Each player that starts
 * releases itself when playback completes, so no reference is kept.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;
import android.media.MediaPlayer;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSoundType;

public class HWMSoundManager {
    public static void playSound(final Context context, HWMSoundType soundName) {
        if (!HWMUserPreferences.getInstance().getBoolean("shouldPlaySound", true)) {
            return;
        }

        MediaPlayer mp = null;

        // Defaults for any type the switch does not list: the menu selection sound, with its wav
        // variant as fallback.
        int resIdFallback = R.raw.menuselectionwav;
        int resouceId = R.raw.menuselection;

        // soundName must not be null, since switching on a null enum throws NullPointerException.
        switch (soundName) {
            case kSoundTypeAnswerWrong:
                resouceId = R.raw.answerwrong;
                resIdFallback = R.raw.answerwrongwav;
                break;
            case kSoundTypeAssiduityBonus:
                resouceId = R.raw.assiduitybonus;
                resIdFallback = R.raw.assiduitybonuswav;
                break;
            // For this type, as for menu selection and tutorial box, the fallback is the same
            // resource, so a failed create is just attempted once more.
            case kSoundTypeBonusClick:
                resouceId = R.raw.bonusclick;
                resIdFallback = R.raw.bonusclick;
                break;
            case kSoundTypeIncrementationCoin:
                resouceId = R.raw.incrementationcoin;
                resIdFallback = R.raw.incrementationcoinwav;
                break;
            case kSoundTypeIncrementationRevelation:
                resouceId = R.raw.incrementationrevelation;
                resIdFallback = R.raw.incrementationrevelationwav;
                break;
            case kSoundTypeJokerAnswer:
                resouceId = R.raw.jokeranswer;
                resIdFallback = R.raw.jokeranswerwav;
                break;
            case kSoundTypeJokerRevelation:
                resouceId = R.raw.jokerrevelation;
                resIdFallback = R.raw.jokerrevelationwav;
                break;
            case kSoundTypeJokerTime:
                resouceId = R.raw.jokertime;
                resIdFallback = R.raw.jokertimewav;
                break;
            case kSoundTypeMenuSelection:
                resouceId = R.raw.menuselection;
                resIdFallback = R.raw.menuselection;
                break;
            case kSoundTypeRestulsVictory:
                resouceId = R.raw.resultsvictory;
                resIdFallback = R.raw.resultsvictorywav;
                break;
            case kSoundTypeResult1Point:
                resouceId = R.raw.resultsonepoint;
                resIdFallback = R.raw.resultsonepointwav;
                break;
            case kSoundTypeResult2Points:
                resouceId = R.raw.resultstwopoint;
                resIdFallback = R.raw.resultstwopointwav;
                break;
            case kSoundTypeResult3Points:
                resouceId = R.raw.resultsthreepoint;
                resIdFallback = R.raw.resultsthreepointwav;
                break;
            case kSoundTypeRoundSwipe:
                resouceId = R.raw.roundswipe;
                resIdFallback = R.raw.roundswipewav;
                break;
            case kSoundTypeTimerEnd:
                resouceId = R.raw.timerend;
                resIdFallback = R.raw.timerendwav;
                break;
            case kSoundTypeTimerMetronome:
                resouceId = R.raw.timermetronome;
                resIdFallback = R.raw.timermetronomewav;
                break;
            case kSoundTypeTutorialBox:
                resouceId = R.raw.tutorialbox;
                resIdFallback = R.raw.tutorialbox;
                break;
        }

        // MediaPlayer.create returns null when the resource cannot be prepared, and that null is
        // the only path to the fallback below.
        mp = MediaPlayer.create(context, resouceId);

        System.out.println("Try print sound 1");

        if (mp != null) {
            // Exceptions from start are printed and swallowed. The method still returns
            // afterwards, so a failure at this point never reaches the fallback.
            try {
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returning here keeps the fallback from playing as well once a primary player exists.
            return;
        }

        // Second attempt with the fallback resource. If this also returns null, no sound plays and
        // nothing is reported.
        mp = MediaPlayer.create(context, resIdFallback);

        System.out.println("Try print sound 2");

        if (mp != null) {
            try {
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
