/*
 * Shows a modal two-button dialog built from string resource IDs and runs the callback of
 * whichever button is tapped.
 */
package tk.norroria.openresources.helper

import android.content.Context

import androidx.appcompat.app.AlertDialog

object AlertUtils {
    fun alertWindow(
        context: Context,
        messageString: Int,
        positiveLabel: Int,
        negativeLabel: Int,
        positiveBlock: () -> Unit,
        negativeBlock: () -> Unit
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(messageString)
        builder.setPositiveButton(positiveLabel) { _, _ ->
            positiveBlock()
        }
        builder.setNegativeButton(negativeLabel) { _, _ ->
            negativeBlock()
        }
        builder.create().apply {
            // Outside taps no longer dismiss it, but the dialog stays cancelable by back press,
            // which runs neither callback.
            setCanceledOnTouchOutside(false)
        }.also {
            it.show()
        }

    }

}
