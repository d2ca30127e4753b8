/*
 * Bundles an activity result's request code, result code and optional intent.
 */
package tv.vhx.inapp

import android.content.Intent

data class InAppActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)
