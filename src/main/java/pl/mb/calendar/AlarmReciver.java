/*
 * Turns an alarm broadcast into a one-time AlarmWorker job run through WorkManager. The intent's
 * "notify" flag, or false when it is absent, is copied into the worker's input data.
 */
package pl.mb.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class AlarmReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent it) {
        System.out.println("ALARM");
        Data idata=new Data.Builder()
                .putBoolean("notify", it.getBooleanExtra("notify", false))
                .build();
        final OneTimeWorkRequest work=new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setInputData(idata)
                .build();
        WorkManager.getInstance(ctx).enqueue(work);
    }
}
