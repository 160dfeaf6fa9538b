/*
 * Serves the Flutter method channel "files_plugin". Dart callers can get a WebView cookie string,
 * the external storage root path, a battery-optimization exemption prompt and an APK install
 * screen. onAttachedToEngine creates the channel and makes this object its handler. The activity
 * field is set only when an activity attaches, and the openAppSettings and installApk branches
 * read it, so attachment must come before those calls. Method names other than these four fall
 * into the empty branch, which never calls the Result.
 */
package vip.ddlink.star

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings
import android.webkit.CookieManager
import androidx.core.content.FileProvider
import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

class FilesPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private lateinit var channel: MethodChannel
    /**
     * Replaced on every attach and reattach. The detach callbacks leave it unchanged.
     */
    private lateinit var activity: Activity

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A null method name returns before any branch runs.
        when (call.method ?: return) {
            "getCookie" -> {
                Log.d(call.method,"获取当前cookie：${call.arguments}")
                try {
                    // The argument is turned into a string and used as the URL whose cookies are
                    // looked up. Any throwable is answered with an empty string.
                    result.success(CookieManager.getInstance().getCookie(call.arguments.toString()))
                } catch (e: Throwable) {
                    result.success("")
                }
            }
            "getSdPath" -> {
                // Sends the storage root as a path string. No permission is checked here.
                result.success(Environment.getExternalStorageDirectory().path)
            }
            "openAppSettings" -> {
                val version = Build.VERSION.SDK_INT
                Log.d(call.method, "version ：$version")
                // isIgnoringBatteryOptimizations exists only from API 23, so older devices skip
                // straight to the null reply.
                if (version >= Build.VERSION_CODES.M) {
                    val intent = Intent()
                    val packageName = activity.packageName
                    val powerManager = (activity.getSystemService(Context.POWER_SERVICE) as PowerManager)
                    val hasIgnored = powerManager.isIgnoringBatteryOptimizations(packageName)
                    //判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
                    if(!hasIgnored) {
                        try {
                            // This action opens a system dialog asking the user to exempt the
                            // package named in the package: URI.
                            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                            val uri = Uri.fromParts("package", activity.packageName, null)
                            Log.d(call.method, "uri ：$uri")
                            intent.data = uri
                            activity.startActivity(intent)
                        } catch (e: Throwable) {
                            // Launch failures are only logged. The caller still gets null, so Dart
                            // cannot tell whether the dialog appeared.
                            Log.d(call.method, "getOrElse ：${e.stackTraceToString()}")
                        }
                    }
                }
                // Always replies null, without waiting for the user's choice.
                result.success(null)
            }
            "installApk" -> {
                Log.d(call.method, "安装文件的路径：${call.arguments}")

                // The argument is treated as a file path.
                val file = File(call.arguments.toString())

                var installed = false
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                var data: Uri

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//如果是7.0及以上
                    data = FileProvider.getUriForFile(
                        activity,
                        "${activity.packageName}.file_provider",
                        file)
                    //授予临时权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    data = Uri.fromFile(file)
                }

                intent.setDataAndType(data, "application/vnd.android.package-archive")

                // Lists the activities that can open this APK. With none, for example an empty
                // list, nothing is started and false is returned.
                val resInfoList = activity.packageManager.queryIntentActivities(intent, 0)
                if (resInfoList.isNotEmpty()) {
                    activity.startActivity(intent)
                    installed = true
                }

                    // true only means an installer screen was started, not that the install
                    // finished.
                    result.success(installed)
            }
            else -> { }
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must use the same channel name.
        channel = MethodChannel(binding.binaryMessenger, "files_plugin")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromActivity() {}

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    /**
     * The activity is recreated after a configuration change, so the new instance replaces the old
     * reference.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }
}
