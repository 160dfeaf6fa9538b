/*
 * Hosts the Flutter UI and keeps the app busy. It keeps the screen on, holds a partial wake lock,
 * registers FilesPlugin, and sets a repeating alarm that starts AppForegroundService about every
 * minute. On API 28 and up the alarm is set only once FOREGROUND_SERVICE is granted, either at
 * once in onCreate or later in onRequestPermissionsResult under request code 555. Below API 28 it
 * is set directly with local values. onDestroy clears the screen flag and wake lock, and cancels
 * the alarm and stops the service only when scheduleForegroundService has set the fields.
 */
package vip.ddlink.star

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin
import io.flutter.Log
import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {

    /**
     * Stays uninitialized if acquiring it fails. The release in onDestroy then throws, and that
     * exception is swallowed.
     */
    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * These three fields are set only by scheduleForegroundService. onDestroy checks them with
     * isInitialized.
     */
    private lateinit var pendingIntent: PendingIntent
    private lateinit var alarmManager: AlarmManager
    private lateinit var foregroundIntent: Intent


    @SuppressLint("InvalidWakeLockTag", "WakelockTimeout")
    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        // The engine exists only after super.onCreate, so the !! must come after it.
        val flutterEngine = flutterEngine!!

        try {
            // Adding the plugin runs its onAttachedToEngine. Because this activity is already
            // attached, it also receives the activity. If this fails, startup goes on without the
            // channel.
            flutterEngine.plugins.add(FilesPlugin())
        } catch (e: Exception) {
            Log.e("FilesPlugin", "Error registering plugin alipay_kit, io.github.v7lin.alipay_kit.AlipayKitPlugin", e)
        }

        // 设置轮询
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE)
                != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.FOREGROUND_SERVICE), 555
                )
            } else {
                scheduleForegroundService()
            }
        } else {
            // These locals are separate from the fields, so onDestroy finds nothing to cancel for
            // this alarm.
            val pendingIntent = PendingIntent.getService(this, 0, Intent(this, AppForegroundService::class.java), 0)
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // First fires now, then every 60 * 1000 = 60000 ms. On modern Android, repeating
            // alarms are inexact.
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                60*1000,
                pendingIntent
            )
        }

        // 友盟
        UmengCommonSdkPlugin.setContext(this)
        UMConfigure.setProcessEvent(true)

        // 保持唤醒状态
        try {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            // A partial lock keeps the CPU running while the screen may turn off.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CREATE_TASK")
            // No timeout is given, so the lock is held until onDestroy releases it.
            wakeLock.acquire()
        } catch (e: Throwable) {}

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 555 matches the request made in onCreate.
            if (requestCode == 555) {
                // grantResults can be empty if the request was interrupted. firstOrNull then gives
                // null, and nothing is scheduled.
                val result = grantResults.firstOrNull()
                if (result != null && result == PackageManager.PERMISSION_GRANTED) {
                    scheduleForegroundService()
                }
            }
        }
    }

    @SuppressLint("BatteryLife")
    private fun scheduleForegroundService() {
        foregroundIntent = Intent(this, AppForegroundService::class.java)
        pendingIntent = PendingIntent.getService(this, 0, foregroundIntent, 0)

        alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Same schedule as the pre-API 28 path, but the values are kept in fields so onDestroy can
        // cancel them.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis(),
            60 * 1000,
            pendingIntent
        )
    }

    override fun onDestroy() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            // Throws if the lock was never created. The exception is ignored.
            wakeLock.release()
        } catch (e: Throwable) {

        }

        // 友盟统计
        MobclickAgent.onKillProcess(this)

        // 反注册定时器
        try {
            // Cancels only an alarm scheduled through scheduleForegroundService.
            if (::pendingIntent.isInitialized && ::alarmManager.isInitialized) {
                alarmManager.cancel(pendingIntent)
            }
            // 停止前台服务
            if (::foregroundIntent.isInitialized) {
                stopService(foregroundIntent)
            }
        } catch (e: Throwable) {}

        // super.onDestroy runs last, after the cleanup.
        super.onDestroy()
    }

}
