/*
 * Limits non-VIP users to a fixed number of free uses per feature, counted in a SharedPreferences
 * file, and keeps a server-fetched switch config in memory. canUse and addUseCount read the same
 * keys: canUse compares a feature's stored count with freeUseCount, and addUseCount raises it by
 * one. Both return early for VIP users and when the stored Switch flag is true, in which case
 * canUse answers false. getSwitchValue fills switchSetData, which payReferer reads.
 */
package com.rendarix.mone.util

import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.entity.SwitchSetData
import com.rendarix.mone.entity.SwitchSetModel
import com.rendarix.mone.loginAndVip.UserManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlin.jvm.JvmStatic
import rxhttp.wrapper.param.RxHttp

object FuncSwitchUtils {
    private const val spName = "FunSwitchConfig"
    private const val freeUseCount = 1

    //sp 各个功能使用的次数以及是不是 开启全量免费
    private const val spUseCount = "UseCount"
    private const val spNetSwitch = "Switch"

    const val FuncSign = "FuncSign"//手写签名功能
    const val FuncStamp = "FuncStamp" //生成印章
    const val FuncSignAdd = "FuncSignAdd" //手写签名功能添加编辑 点击事件 弹窗
    const val FuncSave = "FuncSave"//长图保存
    const val FuncAlbum = "FuncAlbum"//相册挑图
    const val FuncDate = "FuncDate"//日期 值掉模式 开关


    @JvmStatic
    fun canUse(funName: String): Boolean {
        if (UserManager.getInstance().isVip) return true
        val spUtils = initSpUtils()
        if (spUtils.getValue(spNetSwitch, false)) return false
        // The key is the prefix plus the feature name, e.g. UseCountFuncSign; with freeUseCount 1,
        // a count of 0 passes, and after one addUseCount the check 1 < 1 fails.
        val usedNum = spUtils.getValue(spUseCount+funName, 0)
        return usedNum < freeUseCount
    }

    @JvmStatic
    fun addUseCount(funName: String) {
        if (UserManager.getInstance().isVip) return //会员用户不需记录
        val spUtils = initSpUtils()
        if (spUtils.getValue(spNetSwitch, false)) return //开启冲量免费也不用记录
        spUtils.putValue(spUseCount+funName, spUtils.getValue(spUseCount+funName,0) + 1)
    }

    private fun initSpUtils(): SharedPreferencesUtils { //获取 sp
        return SharedPreferencesUtils(App.getContext(), spName)
    }


    /**
     * Null until the first 200 response, so payReferer yields an empty string before then.
     */
    private var switchSetData: SwitchSetData? = null
    val payReferer: String
        get() = switchSetData?.payReferer ?: ""

    //拿到开关的状态
    @JvmStatic
    fun getSwitchValue() {
        RxHttp.postForm("api/switch/getSwitchValueByParam")
            .add("appid", "YOUR_APP_ID")
            .add("channel", App.getContext().getString(R.string.channel))
            .asClass(SwitchSetModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data.code == 200) {
                    // Only a 200 response replaces the cached data. Any other code, or a failed
                    // request, keeps the previous value.
                    switchSetData = data.data
                }
            }, {})
    }
}
