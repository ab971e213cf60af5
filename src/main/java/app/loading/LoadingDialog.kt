/*
 * A loading dialog over a transparent window background, shown from its layout resource; touches
 * outside don't close it, but the back key still can.
 */
package app.loading

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.pelterel.sdk.R

/**
 * 加载中弹窗
 *
 */
internal class LoadingDialog(context: Context): Dialog(context) {

    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_hdk_loding_dialog)

        setCanceledOnTouchOutside(false)
        setCancelable(true)
    }
}
