package tv.vhx.util.download

import android.content.Context
import android.media.MediaCodec
import androidx.appcompat.app.AlertDialog
import tv.vhx.R

/** Tells that the video can't be decrypted here; [onDismiss] runs once the user closed the dialog. */
fun showErrorDialog(@Suppress("UNUSED_PARAMETER") error: MediaCodec.CryptoException, context: Context, onDismiss: () -> Unit) {
    // The dismiss listener runs however the dialog closes, whether by OK, back or an outside tap.
    AlertDialog.Builder(context, R.style.ThemedDialog)
            .setMessage(R.string.video_player_decryption_message_error)
            .setPositiveButton(R.string.general_ok_button, null)
            .setOnDismissListener { onDismiss() }
            .show()
}
