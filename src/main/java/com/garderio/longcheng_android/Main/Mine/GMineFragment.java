/*
 * Builds the "mine" tab: a header with the signed-in user's avatar and name taken from GPub.user,
 * plus rows that each open another activity. The fragment registers for
 * GPub.NOTIFICATION_KEY_USER_INFO_CHANGER in onCreate and unregisters in onDestroy, so while it
 * exists every such notification re-runs makeInfoView. makeInfoView is also called from onCreate,
 * before any view exists, and again from onCreateView once the header views are found; its null
 * checks make the early call do nothing. The all-devices row is the only one that checks state
 * first, refusing to open while GPub.device is null.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GGlideHelper;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLDisplayTools;
import com.garderio.qmlkit.Widget.QMLImageLoader.QMLImageLoader;
import com.garderio.qmlkit.Widget.QMLNotificationCenter;
import com.garderio.qmlkit.Widget.QMLRead;

public class GMineFragment extends Fragment implements QMLNotificationCenter.ReceiverInterface {

    /**
     * Both header views stay null until onCreateView finds them, which is why makeInfoView checks
     * each one before use.
     */
    QMLImageLoader photoImgView;
    TextView nameLa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so the subscription spans the fragment's whole
        // life and each registration is paired with one removal.
        QMLNotificationCenter.defaultCenter().registerReceiver(GPub.NOTIFICATION_KEY_USER_INFO_CHANGER, this);
        makeInfoView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QMLNotificationCenter.defaultCenter().unregisterReceiver(GPub.NOTIFICATION_KEY_USER_INFO_CHANGER, this);
    }

    @Override
    public void onReceiveNotification(Context context, String name, Intent intent) {
        makeInfoView();
    }

    /**
     * Refreshes the header from GPub.user. The name shown is the nickname, or the phone number
     * when the nickname is empty; for example, an empty name with phone "123" shows "123". Each
     * view is skipped while still null, as happens on the call from onCreate.
     */
    void makeInfoView() {
        if (nameLa != null) {
            String nickname = QMLRead.getStr(GPub.user.getName());
            if (TextUtils.isEmpty(nickname)) {
                nickname = QMLRead.getStr(GPub.user.getPhone());
            }
            nameLa.setText(nickname);
        }

        if (photoImgView != null) {
            GGlideHelper.CreatedGlide().load(QMLRead.getStr(GPub.user.getAvatarImg())).into(photoImgView.getImageView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gmine, container, false);

        photoImgView = view.findViewById(R.id.photoImgView);
        // The default photo is set both as the starting image and as the loader's error image
        // before any avatar load starts. The corner radius is 100dp, converted to pixels for the
        // screen density.
        photoImgView.getImageView().setImageDrawable(getResources().getDrawable(R.mipmap.icon_default_photo));
        photoImgView.setErrorImage(getResources().getDrawable(R.mipmap.icon_default_photo));
        photoImgView.getImageView().setBorderRadius(QMLDisplayTools.dip2px(getContext(), 100.0f));

        nameLa = view.findViewById(R.id.nameLa);
        // Needed here because the call from onCreate ran before nameLa and photoImgView existed,
        // so it filled nothing.
        makeInfoView();

        // Tapping either the avatar or the name opens the same profile editor.
        photoImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GProfileActivity.class);
                startActivity(intent);
            }
        });

        nameLa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GProfileActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.myAllDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connected device, the row shows a message through the host activity
                // instead of opening the device screen; the cast requires the fragment to sit in a
                // GBaseActivity.
                if (GPub.device == null) {
                    ((GBaseActivity)getActivity()).showMsg("当前设备未连接");
                    return;
                }
                Intent intent = new Intent(getActivity(), GMyDeviceActivity.class);
                startActivity(intent);
            }
        });

        // Unlike the all-devices row, this one opens GDeviceRecordActivity without checking
        // GPub.device.
        view.findViewById(R.id.myDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GDeviceRecordActivity.class);
                startActivity(intent);
            }
        });

        // This and the remaining rows each start one activity with no extras and no state check.
        view.findViewById(R.id.knowledge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GKnowledgeListActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GProductActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GGuideActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GFeedbackActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GDownloadActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }
}
