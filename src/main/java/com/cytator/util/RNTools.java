/*
 * Exposes native actions to React Native JavaScript as the module named by getName. Most methods
 * look up the foreground Activity through MainApplication.getActivity() or getCurrentActivity(),
 * cast it to BaseActivity or MainActivity and forward the call. Asynchronous results come back
 * when the activity fires the listener passed in, and that listener then invokes the JS success
 * callback. Methods that open screens build an Intent that carries the url or other strings as
 * extras. The error callback is invoked only when an IllegalViewOperationException is caught.
 */
package com.cytator.util;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import cn.jpush.android.api.JPushInterface;

import com.cytator.DownloadActivity;
import com.cytator.InvitationPersonActivity;
import com.cytator.MainActivity;
import com.cytator.MainApplication;
import com.cytator.WebViewNormalActivity;
import com.cytator.base.BaseActivity;
import com.cytator.listener.ActivityBtnClickCompleteListener;
import com.cytator.listener.AlipayResultListener;
import com.cytator.listener.OCRResultListener;
import com.cytator.listener.PictureSelectedListener;
import com.cytator.listener.ScanCompleteListener;
import com.cytator.listener.TakePhotoCallBackListener;
import com.cytator.listener.WechatPayResultListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;

import java.util.List;

public class RNTools extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;

    public RNTools(ReactApplicationContext ctx) {
        super(ctx);
        context = ctx;
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods through NativeModules under this exact name, so
        // renaming it breaks every JS call site.
        return "RNTools";
    }


    /**
     * 开启loading
     */
    @ReactMethod
    public void startLoading() {
        // When no activity is tracked, or the tracked one is not a BaseActivity, the call does
        // nothing.
        if(MainApplication.getActivity()!=null&&MainApplication.getActivity() instanceof BaseActivity){
            ((BaseActivity)MainApplication.getActivity()).showLoadingDialog();
        }
    }

    /**
     * 结束loading
     */
    @ReactMethod
    public void stopLoading(){
        if(MainApplication.getActivity()!=null&&MainApplication.getActivity() instanceof BaseActivity){
            ((BaseActivity)MainApplication.getActivity()).hideLoadingDialog();
        }
    }

    /**
     * 退出应用
     */
    @ReactMethod
    public void exitApp(){
        // Starting the home screen as a new task moves the app to the background without finishing
        // its activities.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getCurrentActivity().startActivity(intent);
    }

    /**
     * 获取版本信息
     * @param n 1代表版本号，2代表包名，3代表当前装配版本号
     */
    @ReactMethod
    public void getVersionInfo(String n, Callback errfun, Callback successfun) {
        // The values are constants in the code: "2" returns a package name, "3" returns the number
        // 37 rather than a string, and "1" or any other value returns the same version string.
        try {
            if("1".equals(n)){
                successfun.invoke("1.3.6");
            }else if("2".equals(n)){
                successfun.invoke("com.zhongyigo");
            }else if("3".equals(n)){
                successfun.invoke(37);
            }else{
                successfun.invoke("1.3.6");
            }
        } catch (IllegalViewOperationException e) {
            errfun.invoke(e.getMessage());
        }
    }

    /**
     * 下载APP
     */
    @ReactMethod
    public void downloadApp(String url) {
        // The activity tracked by MainApplication serves both as the Intent's context and as the
        // starter, and the url travels as the "url" extra.
        Intent intent = new Intent(MainApplication.getActivity(), DownloadActivity.class);
        intent.putExtra("url", url);
        MainApplication.getActivity().startActivity(intent);
    }

    /**
     * 打开客服
     */
    @ReactMethod
    public void openkefu(){
        // Uses the same guard as startLoading before calling showOper.
        if(MainApplication.getActivity()!=null&&MainApplication.getActivity() instanceof BaseActivity){
            ((BaseActivity)MainApplication.getActivity()).showOper();
        }
    }

    /**
     * 打开相机或者手机相册
     * @param type 0：手机相册  1：相机
     */
    @ReactMethod
    public void openLocalAlbum(String type, Callback errfun, final Callback successfun){
        // "1" opens the camera and "0" opens the album with a limit of one picture; any other type
        // invokes neither callback.
        try {
            if("1".equals(type)){
                ((MainActivity)MainApplication.getActivity()).takePhoto(new TakePhotoCallBackListener() {
                    @Override
                    public void onResult(String result) {
                        successfun.invoke(result);
                    }
                });
            }else if("0".equals(type)) {
                ((MainActivity)MainApplication.getActivity()).takePicture(1, true, new PictureSelectedListener() {
                    @Override
                    public void onSelected(List<String> images) {
                        // An empty selection is sent as an empty string; otherwise only the first
                        // path is sent.
                        successfun.invoke(images.size()==0?"":images.get(0));
                    }
                });
            }
        } catch (IllegalViewOperationException e) {
            errfun.invoke(e.getMessage());
        }
    }

    /**
     * 微信分享
     */
    @ReactMethod
    public void shareWechat(String url,String phone){
        // Any exception while opening the sharing screen is caught here, so JS receives no
        // callback and no error.
        try {
            Intent in=new Intent(getCurrentActivity(),InvitationPersonActivity.class);
            in.putExtra("url",url);
            in.putExtra("phone",phone);
            getCurrentActivity().startActivity(in);
        } catch (Exception e) {

        }
    }

    /**
     * 支付宝支付
     */
    @ReactMethod
    public void openalipay(String order, Callback errfun, final Callback successfun) {
        try {
            ((MainActivity)MainApplication.getActivity()).toalipay(order,new AlipayResultListener(){
                @Override
                public void payResult(String result, String msg) {
                    successfun.invoke(result);
                }
            });
        } catch (IllegalViewOperationException e) {
            errfun.invoke(e.getMessage());
        }
    }

    /**
     * OCR
     */
    @ReactMethod
    public void openOCR(String params,Callback errfun,final Callback successfun){
        try {
            // Without a tracked activity nothing happens and neither callback fires.
            if(MainApplication.getActivity()!=null){
                ((MainActivity)MainApplication.getActivity()).openOCR(params, new OCRResultListener() {
                    @Override
                    public void result(String front,String id,String params) {
                        // The listener's three values reach JS as three callback arguments in the
                        // same order.
                        successfun.invoke(front, id,params);
                    }
                });
            }
        } catch (IllegalViewOperationException e) {
            errfun.invoke(e.getMessage());
        }
    }

    /**
     * showPhoto(photo url)
     */
    @ReactMethod
    public void showPhoto(String address, String index, Callback errfun, final Callback successfun){
        try {
            if(MainApplication.getActivity()!=null){
                ((MainActivity)MainApplication.getActivity()).startNewActivity(address, new ActivityBtnClickCompleteListener() {
                    @Override
                    public void done() {
                        // The index string from JS is sent back unchanged once the opened screen
                        // reports done, so the caller can tell which request finished.
                        successfun.invoke(index);
                    }
                });
            }
        } catch (IllegalViewOperationException e) {
            errfun.invoke(e.getMessage());
        }
    }

    /**
     * 打开url
     */
    @ReactMethod
    public void openurl(final String url){
        Intent in = new Intent(getCurrentActivity(), WebViewNormalActivity.class);
        in.putExtra("url",url);
        getCurrentActivity().startActivity(in);
    }

    /**
     * 获取极光推送ID
     */
    @ReactMethod
    public void getRegistrationId(Callback errfun,Callback successfun){
        try {
            // The registration ID is read synchronously and returned at once through the success
            // callback.
            successfun.invoke(JPushInterface.getRegistrationID(getCurrentActivity()));
        } catch (IllegalViewOperationException e) {
            errfun.invoke(e.getMessage());
        }
    }

    /**
     * 改变屏幕方向
     */
    @ReactMethod
    public void changeScreenOrientation(int id){
        // 0 locks the screen to landscape; 1 and every other value lock it to portrait.
        if(id==0){
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(id==1){
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Forwards the WeChat payment fields unchanged to MainActivity. The success callback receives
     * only the fixed "payover" marker, which carries no success or failure detail.
     */
    @ReactMethod
    public void wechatpay(String id,String partnerid,String prepay_id,String noncestr,String timestamp,String mypackage,String sign,Callback errfun,final Callback successfun){
        try {
            if(MainApplication.getActivity()!=null){
                ((MainActivity)MainApplication.getActivity()).weixinpay(id, partnerid, prepay_id, noncestr, timestamp, mypackage, sign, new WechatPayResultListener() {
                    @Override
                    public void payresult() {
                        successfun.invoke("payover");
                    }
                });
            }
        } catch (IllegalViewOperationException e) {
            errfun.invoke(e.getMessage());
        }
    }

    /**
     * 关闭APP
     */
    @ReactMethod
    public void finishApp(){
        // Finishes only the current activity, whereas exitApp leaves it running behind the home
        // screen.
        getCurrentActivity().finish();
    }

    /**
     * 开启扫一扫
     */
    @ReactMethod
    public void openScan(Callback errfun,Callback successfun){
        try {
            if(MainApplication.getActivity()!=null){
                ((MainActivity)MainApplication.getActivity()).openscan(new ScanCompleteListener() {
                    @Override
                    public void result(String result) {
                        successfun.invoke(result);
                    }
                });
            }
        } catch (IllegalViewOperationException e) {
            errfun.invoke(e.getMessage());
        }
    }
}
