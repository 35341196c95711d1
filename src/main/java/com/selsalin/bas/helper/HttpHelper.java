/*
 * Sends POST and multi-file upload requests to a server and turns the status in each JSON reply
 * into success or failure callbacks. The server base address comes from a saved preference, or
 * failing that from manifest meta-data. Both request paths check the network first, may show one
 * shared progress dialog held in a static field, and route the reply through a wrapping
 * MvcCallback that closes the dialog and toasts any failure message. When a POST reply reports a
 * lost session, _postMVC logs in again with the locally stored account and, on success, repeats
 * the original request with its original options.
 */
package com.selsalin.bas.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.bas.helper.config.HttpConfig;
import com.selsalin.bas.helper.model.HttpHelperOptModel;
import com.selsalin.bas.po.UserPo;
import com.renvitix.ad.base.constant.HttpResultStateConstant;
import com.renvitix.ad.base.helper.DeviceHelper;
import com.renvitix.ad.base.helper.PreferencesHelper;
import com.renvitix.ad.base.helper.ToastHelper;
import com.renvitix.ad.base.inter.MvcCallback;
import com.renvitix.ad.base.manager.HttpManager;
import com.renvitix.ad.base.po.StoragePo;
import com.renvitix.base.util.ObjectUtil;

/**
 * 网络辅助类
 */
public class HttpHelper {

    // 返回数据json结构中，数据的key
    public static final String RESULT_DATA_KEY = "data";

    /**
     * Only one dialog exists at a time across all requests: a new one replaces the previous one,
     * and when any request finishes, dismiss() closes whichever dialog is current.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * Cached manifest address; it stays null until a lookup succeeds, so a failed lookup is tried
     * again on the next call.
     */
    private static String default_basepath = null;

    /**
     * post方式请求
     * @param url 后端api的地址，相对路径，最前面不用写 /
     * @param params 参数，json格式
     *
     * @param callback 回调
     * @param context 上下文，一般为 Activity
     * @param opts 选项类
     * @desc 选项类说明
     * showDialog : 是否显示对话框，如果为 true 则显示，为 false 则不显示
     */
    public static void postMvc(final String url, final JSONObject params, final MvcCallback callback, final Context context,
                               HttpHelperOptModel opts) {
        // The base path is read afresh for each call, so a changed preference takes effect on the
        // next request.
        HttpHelper._postMVC(getHttpConfig(context), url, params, callback, context, opts);
    }

    /**
     * post方式请求，并且文件上传
     * @param url 后端api的地址，相对路径，最前面不用写 /
     * @param filePaths 文件路径
     *
     * @param callback 回调
     * @param context 上下文，一般为 Activity
     */
    public static void upload(String url, String[] filePaths, String fileKey, final MvcCallback callback, final Context context) {
        // With no network the caller gets NETWORK_ERROR and a null message; no dialog is shown and
        // no toast appears.
        if (!DeviceHelper.isNetworkNormal(context)) {
            callback.onFail(HttpResultStateConstant.NETWORK_ERROR, null);
            return;
        }
        if (progressDialog != null) {
            dismiss();
        }
        progressDialog = ProgressDialog.show(context, null, "文件上传中...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        final Context _context = context;

        // The file part name defaults to "files" when fileKey is null, and the address is a plain
        // concatenation of the base path and url.
        HttpManager.getInstance().mutlImgUpload(getHttpConfig(context).getBasePath()+url, filePaths, fileKey == null ? "files" : fileKey, new MvcCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // fastjson's getIntValue gives 0 for a missing status field; any status outside
                // the named constants falls to the last branch, which passes the whole reply,
                // serialised, as the message.
                int status = result.getIntValue("status");
                if (status == HttpResultStateConstant.SUCCESS) {
                    dismiss();
                    callback.onSuccess(result);
                } else if (status == HttpResultStateConstant.SESSION_LOST) {
                    // 该处为 session 失效
                    onFail(status, result.getString("message"));
                } else if (status == HttpResultStateConstant.FAIL) {
                    // These calls reach this wrapper's own onFail below, not the caller's, so
                    // every failure also closes the dialog and may toast. Unlike the POST path, a
                    // lost session here is not retried.
                    onFail(status, result.getString("message"));
                } else {
                    onFail(status, JSON.toJSONString(result));
                }
            }

            @Override
            public void onFail(int status, String message) {
                dismiss();
                // An empty or null message goes to the caller without a toast.
                if (!ObjectUtil.isEmpty(message) && _context != null) {
                    ToastHelper.show(_context, message);
                }
                callback.onFail(status, message);
            }
        });
    }

    private static void _postMVC(HttpConfig httpConfig, final String url, final JSONObject params, final MvcCallback callback, final Context context,
                                 HttpHelperOptModel opts) {
        // 判读网络链接是否畅通
        if (!DeviceHelper.isNetworkNormal(context)) {
            callback.onFail(HttpResultStateConstant.NETWORK_ERROR, null);
            return;
        }

        // 选项对象
        if (opts == null) {
            // A null opts falls back to a default HttpHelperOptModel, so callers may pass null.
            opts = new HttpHelperOptModel();
        }

        // 服务器执行业务等待过程中的，对话框
        boolean isShowDialog = opts.isShowDialog();
        // Without showDialog no new dialog is created, but completion still calls dismiss() and
        // closes any dialog another request left open.
        if (isShowDialog) {
            if (progressDialog != null) {
                dismiss();
            }
            progressDialog = ProgressDialog.show(context, null, "操作执行中...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        // 回调接口对象
        final MvcCallback _callback = callback;
        // 上下文对象
        final Context _context = context;
        // 选项类
        final HttpHelperOptModel _opts = opts;

        HttpManager.getInstance().postMvc(httpConfig.getBasePath() + url, params, new MvcCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                // The dialog is closed before the status is examined, so the re-login and retry
                // below run with no dialog unless the retry's own options show one.
                dismiss();

                int status = result.getIntValue("status");
                if (HttpResultStateConstant.SUCCESS == status) {
                    _callback.onSuccess(result);
                } else if (HttpResultStateConstant.FAIL == status) {
                    onFail(status, result.getString("message"));
                }
                else if (HttpResultStateConstant.SESSION_LOST == status) {
                    // 该处为 session 失效，用本地保存的账号重新登录后再次请求
                    StoragePo sp = DbHelper.queryTById(_context, StoragePo.class, "userinfo");
                    // Re-login needs a stored "userinfo" record whose value parses as UserPo; if
                    // either is missing, the reply is treated as an ordinary failure.
                    if (sp != null) {
                        UserPo po = JSON.parseObject(String.valueOf(sp.getValue()), UserPo.class);
                        if (po != null) {
                            HttpHelperOptModel hhom = new HttpHelperOptModel();
                            // The login request shows no dialog, and its failure goes straight to
                            // the original callback after its own wrapper has already toasted the
                            // message.
                            hhom.setShowDialog(false);
                            JSONObject np = new JSONObject();
                            np.put("account", po.getAccount());
                            np.put("password", po.getPassword());
                            np.put("code", 0);
                            np.put("language", "zh_cn");
                            HttpHelper.postMvc("mobile/mobLogin", np, new MvcCallback() {

                                @Override
                                public void onFail(int status, String message) {
                                    _callback.onFail(status, message);
                                }

                                @Override
                                public void onSuccess(JSONObject result) {
                                    // The retry goes back through the public postMvc with the
                                    // original url, params, callback and options, so it rereads
                                    // the base path and may show its dialog again.
                                    HttpHelper.postMvc(url, params, _callback, _context, _opts);
                                }
                            }, _context, hhom);
                            // Returning here keeps the SESSION_LOST failure from also reaching the
                            // caller while the re-login is pending.
                            return;
                        }
                    }
                    onFail(status, result.getString("message"));

                } else {
                    onFail(status, JSON.toJSONString(result));
                }
            }

            @Override
            public void onFail(int status, String message) {
                dismiss();
                if (!ObjectUtil.isEmpty(message) && _context != null) {
                    ToastHelper.show(_context, message);
                }
                _callback.onFail(status, message);
            }
        });
    }

    /**
     * 获取默认 服务器地址，该地址配置在 AndroidManifest.xml 的 meta-data 中
     */
    private static String getDefaultBasePath(Context context) {
        if (default_basepath == null) {
            try {
                // Reads a string entry from the application's manifest meta-data; if the package
                // lookup fails, the exception is swallowed and null is returned.
                default_basepath = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getString("com.talvoto.ad.common.constant.REMOTE_ADDRESS");
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return default_basepath;
    }
    /**
     * 获取服务器地址配置
     */
    public static HttpConfig getHttpConfig(Context context) {
        HttpConfig config = new HttpConfig();
        // A saved preference value overrides the manifest address. The manifest lookup runs even
        // when the preference exists, because it is evaluated as the default argument.
        String basePath = PreferencesHelper.getString(context, "_key_user_emp_state", getDefaultBasePath(context));
        config.setBasePath(basePath);
        return config;
    }

    /**
     * Does nothing when no dialog is open; otherwise it cancels, dismisses and clears the field,
     * so the next request starts a fresh dialog.
     */
    static void dismiss() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
