/*
 * Static alarm helpers: one plays the system's default alarm ringtone through the application
 * Context, the other runs a single vibration pattern.
 */
package com.telmefen.nyzj.Others;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/*
 * 报警：响铃和振动
 * */
public class SoundandVibratorUtil {

    public static void startAlarm() {
        Ringtone ringtone = RingtoneManager.getRingtone(MyApplication.getContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public static void Vibrate() {
        Vibrator vibrator = (Vibrator) MyApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on times in ms: wait 0, buzz 500, pause 300, buzz 500. A
        // repeat index of -1 plays it once.
        vibrator.vibrate(new long[]{0, 500, 300, 500}, -1);
    }
}
