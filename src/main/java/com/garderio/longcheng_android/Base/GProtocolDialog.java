/*
 * Full-screen modal dialog showing user agreement and privacy policy labels, each of which opens
 * GWebActivity on the matching GPub URL with a title. It cannot be dismissed by back press or an
 * outside touch. The caller must attach listeners to the cancel and done buttons to close it and
 * act on the choice.
 */
package com.garderio.longcheng_android.Base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garderio.longcheng_android.R;

public class GProtocolDialog extends Dialog {

    private TextView protocolLa;
    private TextView praviteLa;
    private Button cancelBtn;
    private Button doneBtn;

    /**
     * Views are looked up in onCreate, which runs when the dialog is first created or shown, so
     * these getters return null before that; attach listeners afterwards.
     */
    public Button getCancelBtn() {
        return cancelBtn;
    }

    public Button getDoneBtn() {
        return doneBtn;
    }

    public GProtocolDialog(Context context) {
        super(context, R.style.QMLDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protcol);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both dimensions use MATCH_PARENT so the dialog window fills the screen, and the params
        // only take effect once written back with setAttributes.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;// 高度
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        protocolLa = findViewById(R.id.protocolLa);
        praviteLa = findViewById(R.id.praviteLa);
        cancelBtn = findViewById(R.id.cancelBtn);
        doneBtn = findViewById(R.id.doneBtn);

        protocolLa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the address under URL_KEY so GWebActivity loads it directly instead of
                // building local HTML.
                Intent intent = new Intent(getContext(), GWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(GWebActivity.URL_KEY, GPub.URL_USER_PROTOCOL);
                bundle.putString(GWebActivity.TITLE_KEY, "用户协议");
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        praviteLa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(GWebActivity.URL_KEY, GPub.URL_USER_PRIVATE);
                bundle.putString(GWebActivity.TITLE_KEY, "隐私政策");
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
    }
}
