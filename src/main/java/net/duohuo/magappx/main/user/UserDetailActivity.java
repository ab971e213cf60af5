/*
 * Shows and edits the signed-in user's profile: avatar, name, signature, sex, birth date and tag
 * count. onCreate sets the tag and certification rows from SiteConfig, then loadUserInfo fetches
 * the profile into userInfo and bindView renders it. Sex and birth edits change userInfo first and
 * are then sent through toNet, which re-renders on success. The avatar flow runs camera or album,
 * then a crop screen, then a local resize, then uploadPic, with pictemp holding the working file
 * path across these activity results.
 */
package net.duohuo.magappx.main.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.duohuo.core.build.UrlSchemeProxy;
import net.duohuo.core.dialog.DialogCallBack;
import net.duohuo.core.dialog.IDialog;
import net.duohuo.core.eventbus.EventBus;
import net.duohuo.core.fresco.FrescoImageView;
import net.duohuo.core.ioc.Ioc;
import net.duohuo.core.net.Net;
import net.duohuo.core.net.Result;
import net.duohuo.core.net.Task;
import net.duohuo.core.util.FileUtil;
import net.duohuo.core.util.ImageUtil;
import net.duohuo.core.util.PhotoUtil;
import net.duohuo.magapp.R;
import net.duohuo.magappx.SiteConfig;
import net.duohuo.magappx.common.base.MagBaseActivity;
import net.duohuo.magappx.common.comp.picpick.PicPickAlbumActivity;
import net.duohuo.magappx.common.util.IntentUtils;
import net.duohuo.magappx.common.util.PermissionChecker;
import net.duohuo.magappx.common.view.ActionSheet;
import net.duohuo.magappx.main.login.model.UserPreference;
import net.duohuo.magappx.main.user.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity  extends MagBaseActivity{

    /**
     * Request codes for the avatar flow; onActivityResult branches on these three, and any other
     * successful code falls through to its reload branch.
     */
    private static final int code_head_came  = 0x1001;
    private static final int code_head_pick = 0x1002;
    private static final int code_image_zoom = 0x1005;
    SiteConfig config ;
    @BindView(R.id.head)
    FrescoImageView headV;
    @BindView(R.id.name)
    TextView nameV;

    @BindView(R.id.sex)
    TextView sexV;
    @BindView(R.id.birth_date)
    TextView birthDateV;
    @BindView(R.id.signature)
    TextView signatureV;
    @BindView(R.id.label)
    TextView labelV;
    @BindView(R.id.navigator_bar)
    LinearLayout navigatorBar;

    @BindString(R.string.user_sex_boy)
    String boy;
    @BindString(R.string.user_sex_girl)
    String girl;

    @BindView(R.id.avatar_layout)
    View avatarLayoutV;
    @BindView(R.id.sex_line)
    View sexLineV;

    @BindView(R.id.signature_layout)
    View signatureLayoutV;

    @BindColor(R.color.white)
    int white;

    /**
     * Supplies the user id sent with every update and stores the new avatar path after upload.
     */
    UserPreference preference;

    private boolean isuploadpic;

    /**
     * Path of the avatar working file in the cache directory, named from the current time in
     * milliseconds. It is set before the camera or album starts and is reused as the crop target
     * and the upload source.
     */
    String pictemp = "";

    /**
     * Null until the first successful fetch; bindView and the birth, sex and signature handlers
     * return early while it is null.
     */
    private UserInfo userInfo;

    private final static  int REQUESTCODE = 0x1026;


    @BindView(R.id.other_info)
    TextView otherInfoV;

    @BindView(R.id.authentication_layout)
    View authenticationLayoutV;

    @BindView(R.id.label_layout)
    View labelLayoutV;

    @BindView(R.id.padding)
    View paddingV;

    @BindView(R.id.padding_view)
    View paddingViewV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        preference = Ioc.get(UserPreference.class);
        navigatorBar.setVisibility(View.VISIBLE);
        setTitle("个人资料");
        // With both features off, the whole other-info section is hidden; otherwise each row and
        // its padding follow their own flag.
        if(!config.isOpenMyTag && !config.isOpenCert){
            otherInfoV.setVisibility(View.GONE);
            labelLayoutV.setVisibility(View.GONE);
            paddingV.setVisibility(View.GONE);
            authenticationLayoutV.setVisibility(View.GONE);
            paddingViewV.setVisibility(View.GONE);
        }else {
            otherInfoV.setVisibility(View.VISIBLE);
            labelLayoutV.setVisibility(config.isOpenMyTag ? View.VISIBLE : View.GONE);
            paddingV.setVisibility(config.isOpenMyTag ? View.VISIBLE : View.GONE);
            authenticationLayoutV.setVisibility(config.isOpenCert ? View.VISIBLE : View.GONE);
            paddingViewV.setVisibility(config.isOpenCert ? View.VISIBLE : View.GONE);
        }
        loadUserInfo();
    }



    private void bindView(){
        if(userInfo == null){
            return;
        }
        headV.loadCircleView(userInfo.getHead(),R.drawable.default_avatar,true);
        nameV.setText(userInfo.getName());
        String sign = userInfo.getSign();
        // An empty signature is stored back as "" so the signature edit screen starts blank, while
        // the label shows a placeholder instead.
        if(TextUtils.isEmpty(sign)){
            userInfo.setSign("");
            sign = "暂无签名";
        }
        signatureV.setText(sign);
        // Sex codes: "0" shows as secret, "1" as boy, and any other value, including null, as
        // girl.
        if("0".equals(userInfo.getSex())){
            sexV.setText("保密");
        }else {
            sexV.setText("1".equals(userInfo.getSex()) ?  boy : girl);
        }
        birthDateV.setText(userInfo.getBirth());

        // Zero selected tags shows "not set"; otherwise the count is shown, e.g. 3 gives "已选3个".
        if(userInfo.getSelectedTagCount() == 0){
            labelV.setText("未设置");
        }else {
            labelV.setText("已选"+userInfo.getSelectedTagCount()+"个");
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadUserInfo(){
        // On success userInfo is replaced entirely by the parsed data and re-rendered; on failure
        // the previous userInfo and views stay as they were.
        Net.url("https://mag.example/mag/user/v1/user/myInfo").get(new Task<Result>() {
            @Override
            public void onResult(Result result) {
                if(result.success()){
                    userInfo = JSON.parseObject(result.getData().toJSONString(),UserInfo.class);
                    bindView();
                }else {
                    showToast("error");
                }
            }
        });
    }

    @OnClick(R.id.birth_date)
    public void birthDateClick(){
        if(userInfo == null){
            return;
        }
        // A missing birth date gets a default so the picker has a start. The split expects
        // year-month-day: "1980-01-01" gives year 1980, month 0 (DatePicker months are zero-based)
        // and day 1.
        if(TextUtils.isEmpty(userInfo.getBirth())){
            userInfo.setBirth("1980-01-01");
        }
        String[] birth =userInfo.getBirth().split("-");
        userInfo.year = Integer.parseInt(birth[0]);
        userInfo.month = Integer.parseInt(birth[1])-1;
        userInfo.day = Integer.parseInt(birth[2]);
        DatePickerDialog dialog  = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // The month goes back to one-based and is not zero-padded: year 1990, month 2, day
                // 5 gives "1990-3-5", which the yyyy-MM-dd parser still reads.
                String birth = year+"-"+(month+1)+"-"+dayOfMonth;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date dt2 = simpleDateFormat.parse(birth);
                    Calendar current  = Calendar.getInstance();
                    current.setTime(dt2);
                    // Dates after now are rejected before sending, and userInfo keeps its old value.
                    if(Calendar.getInstance().before(current)) {
                        showToast("选择时间不能大于当前时间");
                        return;
                    }
                    // userInfo is updated before the request, so the re-render in toNet's success
                    // branch shows the new date without a refetch.
                    userInfo.setBirth(birth);
                    toNet("birth",userInfo.getBirth());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        },userInfo.year,userInfo.month,userInfo.day);
        dialog.show();

    }

    @OnClick(R.id.sex_line)
    public void sexLineClick(View v){
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setItems(new String[]{boy, girl});
        actionSheet.show(this);
        actionSheet.setOnActionClickListener(new ActionSheet.OnActionClickListener<Integer>() {
            @Override
            public void onAction(Integer r) {
                // Item 0 (boy) gives flag 1 and sex "1"; item 1 (girl) gives sex "2", which
                // bindView renders as girl. No item produces "0".
                int   flag  = 1;
                if(r == 0){
                    flag = 1;
                }else {
                    flag = 0;
                }
                if(userInfo == null){
                    return;
                }
                userInfo.setSex(flag == 1 ? "1" : "2");
                toNet("sex",flag == 1 ? "1" : "2");

            }
        });
    }


    /**
     * Sends one changed field together with the user id; an empty value sends nothing. Callers
     * have already put the new value into userInfo, so bindView on success shows it.
     */
    private void toNet(String key, String value){
        if(TextUtils.isEmpty(value)){
            return;
        }
        Net net = Net.url("https://mag.example/mag/user/v1/user/updateUser");
        net.param(key,value);
        net.param("user_id",preference.getUserId());
        net.get(new Task<Result>() {
            @Override
            public void onResult(Result result) {
                if(result.success()){
                    showToast("修改成功!");
                    bindView();
                }else {
                    showToast("error,请重试!");
                }
            }
        });

    }

    @OnClick(R.id.avatar_layout)
    public void avatarLayoutClick(View v){
        isuploadpic = true;
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setItems(new String[]{"拍照", "手机相册中选择"});

        actionSheet.setOnActionClickListener(new ActionSheet.OnActionClickListener<Integer>() {
            @Override
            public void onAction(Integer r) {

                boolean flag = true;
                if(r == 0){
                    flag = true;
                }else {
                    flag = false;
                }
                // Item 0 takes a photo and item 1 picks from the album; each returns to
                // onActivityResult under its own request code.
                if (flag) {
                    getPicfromCamera(code_head_came);
                }else {
                    getPicFromPhoto(code_head_pick);
                }
            }
        });
        actionSheet.show(this.getActivity());

    }

    @OnClick(R.id.signature_layout)
    public void signatureLayoutClick(View view){
        if(userInfo == null){
            return;
        }
        // The edit screen receives the update endpoint, the content key "sign", the current
        // signature and the user id as a JSON string; its result comes back through
        // onActivityResult.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",preference.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UrlSchemeProxy.simple_edit(this).url("https://mag.example/mag/user/v1/user/updateUser").contentKey("sign").title("修改签名").commonJsonStr(jsonObject.toString()).content(userInfo.getSign()).goForResult(IntentUtils.code_start_simple_edit);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 is handled as the camera permission request; a single non-granted entry
        // is enough to show the settings dialog.
        if (requestCode == 100) {
            boolean hasDeined = false;
            for (int i : grantResults) {
                // Any result other than granted counts as denied and offers a jump to the app's
                // settings page.
                if (i != PackageManager.PERMISSION_GRANTED) {
                    hasDeined = true;
                    break;
                }
            }
            if (hasDeined) {
                IDialog dialog = Ioc.get(IDialog.class);
                dialog.showDialog(this, "权限申请", "在设置-应用-" + Ioc.getApplicationContext().getString(R.string.app_name) + "-权限中开启获取拍照的权限,以正常使用拍照功能", new DialogCallBack() {
                    @Override
                    public void onClick(int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The positive button opens this app's system details page; if
                            // starting it throws, the error is printed and nothing else happens.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

            }
        }
    }


    public void getPicfromCamera(int code_head_came) {
        PermissionChecker permissionChecker = new PermissionChecker(this);
        // Without camera permission the method returns at once, and the camera is not launched on
        // this click.
        boolean result = permissionChecker.hasCameraPermission(this);
        if (!result) {
            return;
        }
        File tmplateFile = FileUtil.getCacheDir();
        File backgroundFile = new File(tmplateFile, System.currentTimeMillis() + ".jpg");
        pictemp = backgroundFile.getAbsolutePath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.appbyme.app55464.fileprovider", backgroundFile);
        } else {
            uri = Uri.fromFile(backgroundFile);
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes the full photo to pictemp, which the crop step then reads and
        // overwrites.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, code_head_came);
    }

    public void getPicFromPhoto(int code_head_pick) {
        // Only the path is chosen here; the album returns the source image, and pictemp becomes
        // the crop target.
        File tmplateFile = FileUtil.getCacheDir();
        File backgroundFile = new File(tmplateFile, System.currentTimeMillis() + ".jpg");
        pictemp = backgroundFile.getAbsolutePath();
        Intent intent = new Intent(getActivity(), PicPickAlbumActivity.class);
        // The single extra is set for a single picture; the result is read as a JSON array string
        // whose first entry is used.
        intent.putExtra("single", true);
        startActivityForResult(intent, code_head_pick);
    }


    @OnClick(R.id.label_layout)
    public void labelLayoutClick(){
        Intent intent = new Intent(getActivity(),UserLabelActivity.class);
        // Request code 100 matches none of the avatar codes, so a RESULT_OK from the tag screen
        // lands in the reload branch of onActivityResult.
        startActivityForResult(intent,100);
    }
    @OnClick(R.id.authentication_layout)
    public void authenticationLayoutClick(){
        Intent intent = new Intent(getActivity(),UserAuthenticationActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result does nothing for every request, including the tag and signature
        // screens.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == code_head_came) {
            // The camera photo is cropped in place: source and target are both pictemp.
            UrlSchemeProxy.image_zoom(this)
                    .file(pictemp)
                    .topath(pictemp)
                    .compress("30").goForResult(code_image_zoom);
        } else if (requestCode == code_head_pick) {
            // A missing or malformed result array throws inside the try and is swallowed, so the
            // crop screen is not opened.
            String result = data.getStringExtra("result");
            try {
                JSONArray jsonArray = new JSONArray(result);
                UrlSchemeProxy.image_zoom(this)
                        .file(jsonArray.getString(0))
                        .topath(pictemp)
                        .compress("30").goForResult(code_image_zoom);
            } catch (Exception e) {
                return;
            }
        } else if (requestCode == code_image_zoom) {
            // The cropped file goes through PhotoUtil.onPhotoZoom with 200, 200 and quality 30,
            // and the header shows the local file until the reload after upload.
            File file = PhotoUtil.onPhotoZoom(pictemp, 200,200, 30);
            Bitmap bitmap = PhotoUtil.getLocalImage(file, 400, 400);
            bitmap = ImageUtil.toRoundCorner(bitmap, bitmap.getWidth() / 2);
            headV.loadLocalImage(file.getAbsolutePath(), R.drawable.default_avatar);
            uploadPic(1, file);
        }else {
            // Any other successful result, such as the tag screen's code 100, refetches the
            // profile and marks this screen's own result as OK.
            loadUserInfo();
            setResult(RESULT_OK);
        }
    }


    /**
     * 上传图片
     */
    private void uploadPic(int i, File file){
        // Uploads the avatar as the multipart field "image" with the user id, without a progress
        // indicator.
        Net net = Net.url("https://mag.example/mag/user/v1/user/changUserHead");
        net.param("image",file);
        net.param("user_id",preference.getUserId());
        net.showProgress(false);  //不显示进度条
        net.upload(new Task<Result>() {
            @Override
            public void onResult(Result result) {
                if(result.success()){
                    showToast("图片上传成功!");
                    // The response data is the new avatar path. A non-empty path is saved to
                    // UserPreference and pushed to the chat service, while the changeUserHead
                    // event and the reload run on every success, even without a path.
                    String path = (String)result.get("data");
                    if(!TextUtils.isEmpty(path)){
                        preference.setHead(path);
                        preference.commit();
                        syncChatInfor();
                    }
                    Ioc.get(EventBus.class).fireEvent("changeUserHead");
                    loadUserInfo();
                }else {
                    showToast(result.msg());
                }
            }
        });
    }

    private void syncChatInfor() {
        // Sends the saved avatar path as icon_url; the response is ignored, so this call's outcome
        // does not change the profile screen.
        Net net =  Net.url("https://mag.example/mag/easemob/ChatGroups/updateUserInfo");
        net.param("icon_url",preference.head);
        net.get(new Task<Object>() {
            @Override
            public void onResult(Object r) {

            }
        });
    }

    @Override
    public void finish() {
        // Always reports RESULT_OK to the caller, whether or not anything was edited.
        setResult(RESULT_OK);
        super.finish();
    }
}
