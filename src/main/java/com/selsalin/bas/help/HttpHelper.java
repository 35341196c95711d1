/*
 * Sends requests to a server whose base path is read from shared preferences on each call, shows
 * an optional shared progress dialog, and turns replies into MvcCallback results. The postMVC
 * variants only add a path prefix and pass control to _postMVC. _postMVC checks connectivity,
 * posts through HttpManager and maps the reply's "status" field to success, failure or session
 * loss. On session loss it logs in again with the stored account, and on success it repeats the
 * original request with the same parameters, callback and options. upload and download use the
 * same base path but handle their results on their own.
 */
package com.selsalin.bas.help;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.SharedPreferencesHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.manager.model.HttpConfig;
import com.talvoto.common.util.FileUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.bas.application.BaseApplication;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.bas.po.UserInfoPo;
import com.selsalin.bas.sys.UserFactory;
import com.renvitix.ad.base.constant.HttpResultStateConstant;
import com.renvitix.ad.base.manager.HttpManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpHelper {

    /**
     * One dialog shared by every request in the process. dismiss() sets it back to null, so a
     * request that finishes first also closes the dialog a later request opened.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * Overload without options; the null opt later becomes a default HttpHelperOptModel.
     */
    public static void postMVC(String methodUrl, JSONObject param,
            final MvcCallback callback, final Context context) {
        postMVC(methodUrl, param, callback, context, null);
    }

    public static void postMVC(String methodUrl, JSONObject param,
            MvcCallback callback, Context context, HttpHelperOptModel opt) {
        // Resolves as basePath + "mobile/" + methodUrl, so "mobLogin" becomes basePath +
        // "mobile/mobLogin".
        _postMVC(getHttpConfig(context), "mobile/" + methodUrl, param,
                callback, context, opt);
    }

    /**
     * 请求 mobilePersonnel/ 下的接口
     * 
     * @param methodUrl
     * @param param
     * @param callback
     * @param context
     * @param opt
     */
    public static void postMVC2(String methodUrl, JSONObject param,
            MvcCallback callback, Context context, HttpHelperOptModel opt) {
        _postMVC(getHttpConfig(context), "mobilePersonnel/" + methodUrl, param,
                callback, context, opt);
    }

    /**
     * 请求 mobileLeave2/ 下的接口
     * 
     * @param methodUrl
     * @param param
     * @param callback
     * @param context
     * @param opt
     */
    public static void postMVC3(String methodUrl, JSONObject param,
            MvcCallback callback, Context context, HttpHelperOptModel opt) {
        _postMVC(getHttpConfig(context), "mobileLeave2/" + methodUrl, param,
                callback, context, opt);
    }

    /**
     * Uses the path relative to the base path as given, with no prefix. The session-recovery retry
     * calls this because its methodUrl already carries the prefix added by postMVC, postMVC2 or
     * postMVC3.
     */
    public static void postMvc(String url, JSONObject param,
            MvcCallback callback, Context context, HttpHelperOptModel opt) {
        _postMVC(getHttpConfig(context), url, param, callback, context, opt);
    }

    /**
     * Uploads one file to basePath + methodUrl. No "status" field is checked, so every success
     * from HttpManager is passed on with its "data" entry.
     */
    public static void upload(final String methodUrl, String filePath,
            final MvcCallback callback, final Context context,
            HttpHelperOptModel opt) {
        // With no network the callback is told at once, and neither a dialog nor a request is
        // made.
        if (!DeviceHelper.isNetworkNormal(context)) {
            // 无网络
            callback.onNoNetworkAccess();
        } else {
            // 有网络
            if (opt == null)
                opt = new HttpHelperOptModel();
            boolean isShowDialog = opt.isShowDialog();
            if (isShowDialog) {
                progressDialog = ProgressDialog.show(context, null, "操作执行中...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            HttpManager httpm = HttpManager.getInstance();
            httpm.upload(
                    getHttpConfig(context).getBasePath() + methodUrl,
                    filePath,
                    null,
                    new com.renvitix.ad.base.inter.MvcCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            dismiss();
                            // The first argument is the reply's "data" entry and the second is the
                            // whole reply.
                            callback.onSuccess(data.get("data"), data);
                        }

                        @Override
                        public void onFail(int state, String errMsg) {
                            dismiss();
                            callback.onFailure(errMsg, state);
                        }
                    });
        }
    }

    /**
     * Shared core of the post variants. cfg supplies the base path, methodUrl already holds its
     * prefix, and opt decides whether a dialog is shown and whether failure messages are toasted.
     */
    private static void _postMVC(final HttpConfig cfg,
            final String methodUrl, final JSONObject param,
            final MvcCallback _callback, final Context _context,
            HttpHelperOptModel opt) {
        if (!DeviceHelper.isNetworkNormal(_context)) {
            // 无网络
            _callback.onNoNetworkAccess();
        } else {
            // 有网络
            if (opt == null)
                opt = new HttpHelperOptModel();
            boolean isShowDialog = opt.isShowDialog();
            final boolean showError = opt.isShowError();
            // Final copy of opt, so the retry after re-login reuses the same options.
            final HttpHelperOptModel _opt = opt;
            if (isShowDialog) {
                // An earlier dialog is closed first, because the single field can only keep one
                // reference.
                if (progressDialog != null) {
                    dismiss();
                }
                progressDialog = ProgressDialog.show(_context, null, "操作执行中...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            HttpManager httpm = HttpManager.getInstance();
            httpm.postMvc(cfg.getBasePath() + methodUrl, param,
                    new com.renvitix.ad.base.inter.MvcCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            // The dialog closes before any branch runs. The re-login and retry
                            // below open one again only if their own options ask for it.
                            dismiss();
                            // getIntValue gives 0 when "status" is absent, and 0 then goes to
                            // whichever branch matches it, or to the final else.
                            int state = data.getIntValue("status");
                            if (HttpResultStateConstant.SUCCESS == state) {
                                _callback.onSuccess(data.get("data"), data);
                            } else if (HttpResultStateConstant.FAIL == state) {
                                // Calls this callback's own onFail, so a FAIL reply gets the same
                                // toast and onFailure handling as a transport error, with the
                                // server's "message" as the text.
                                onFail(state, data.getString("message"));
                            } else if (HttpResultStateConstant.SESSION_LOST == state) {
                                // 重新登录
                                UserInfoPo uip = UserFactory.getUser();
                                // With no stored user there is nothing to log in with, so the
                                // session loss is reported as a plain failure.
                                if (uip == null) {
                                    onFail(state, data.getString("message"));
                                    return;
                                }
                                // Login body built from the stored account and password, with code
                                // 0 and language fixed to "zh_cn".
                                JSONObject np = new JSONObject();
                                np.put("account", uip.getAccount());
                                np.put("password", uip.getPassword());
                                np.put("code", 0);
                                np.put("language", "zh_cn");

                                // Goes through postMVC, so the login is posted to
                                // "mobile/mobLogin" and its reply is handled by this same method.
                                HttpHelper.postMVC("mobLogin", np,
                                        new MvcCallback() {

                                            // Reaching onSuccess is the only check on the login.
                                            // The original request is then resent with its
                                            // prefixed path, parameters, callback and options,
                                            // with the base path read again by getHttpConfig.
                                            @Override
                                            public void onSuccess(
                                                    Object entity,
                                                    JSONObject originJsonResult) {
                                                // 重新发送原请求
                                                HttpHelper.postMvc(methodUrl,
                                                        param, _callback,
                                                        _context, _opt);
                                            }

                                            @Override
                                            public void onNoNetworkAccess() {
                                                // 重新登录未成功，通知原请求
                                                _callback.onNoNetworkAccess();
                                            }

                                            @Override
                                            public void onFailure(
                                                    String errorMessage,
                                                    int errorCode) {
                                                // 重新登录未成功，通知原请求
                                                _callback.onFailure(errorMessage, errorCode);
                                            }
                                        }, _context);
                            } else {
                                // An unrecognised status becomes a failure whose message is the
                                // whole reply serialised back to JSON text.
                                onFail(state, JSON.toJSONString(data));
                            }
                        }

                        @Override
                        public void onFail(int state, String errMsg) {
                            // NETWORK_ERROR is reported through onNoNetworkAccess instead of
                            // onFailure, and no toast is shown for it.
                            if (HttpResultStateConstant.NETWORK_ERROR == state) {
                                _callback.onNoNetworkAccess();
                            } else {
                                dismiss();
                                // A toast appears only when the message is non-empty, a context
                                // exists and opt asked for errors to be shown. onFailure is called
                                // either way.
                                if (!ObjectUtil.isEmpty(errMsg)
                                        && _context != null && showError)
                                    ToastHelper.show(_context, errMsg);
                                _callback.onFailure(errMsg, state);
                            }
                        }
                    });
        }
    }

    /**
     * 下载
     * 
     * @param context
     * @param url
     * @param path
     */
    public static void download(final Context context, String url,
            final String path) {
        // Full path shown in the success toast: storage root, then path, then the name from
        // FileUtil.getFileName(url). For example, root /sdcard, path "docs" and name "a.pdf" give
        // /sdcard/docs/a.pdf.
        final String target = Environment.getExternalStorageDirectory()
                .getPath()
                + "/"
                + path
                + "/"
                + FileUtil.getFileName(url);
        // The folder and any missing parents are created first, so the download has a place to
        // write.
        File fileDir = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/" + path);
        if (!fileDir.exists())
            fileDir.mkdirs();

        HttpManager httpm = HttpManager.getInstance();
        // The remote address is basePath + url. The save location passed on is relative to the
        // storage root and starts with "/" + path.
        httpm.download(getHttpConfig(context).getBasePath() + url, "/" + path
                + "/" + FileUtil.getFileName(url),
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        ToastHelper.showLong(context, "下载成功,保存在:" + target);
                    }

                    @Override
                    public void onFailure(HttpException exce, String msg) {
                        ToastHelper.show(context, "下载失败.该文件过大或不存在.");
                    }
                });
    }

    /**
     * Reads the base path saved under "_key_user_emp_state" and falls back to the application's
     * default when nothing is stored. A new config is built each time, so a changed preference
     * takes effect on the next request.
     */
    public static HttpConfig getHttpConfig(Context context) {
        HttpConfig cfg = new HttpConfig();
        String basePath = (String) SharedPreferencesHelper.getParam(context,
                "_key_user_emp_state", BaseApplication.getApp().getBasePath());
        cfg.setBasePath(basePath);
        return cfg;
    }

    /**
     * Closes and cancels the shared dialog, then clears the field. Calls made while no dialog is
     * open do nothing.
     */
    static void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
