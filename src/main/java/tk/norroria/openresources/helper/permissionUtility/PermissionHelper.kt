/*
 * Checks and requests write external storage permission for an activity. The request shows the
 * system prompt, whose result returns to the activity under the given request code, unless a
 * rationale is due.
 */
package tk.norroria.openresources.helper.permissionUtility

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {

    fun requestStoragePermission(context: Activity, requestCode: Int) {
        val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
            context, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // When a rationale is due, only a toast appears and no request is made, so no result
        // callback follows.
        if (showRationale) {
            Toast.makeText(
                context,
                "Write External Storage permission allows us to save file. Please allow this permission in App Settings.",
                Toast.LENGTH_LONG
            ).show()

        } else {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                requestCode
            )
        }
    }

    fun checkStoragePermission(context: Activity): Boolean {
        val result =
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }
}
