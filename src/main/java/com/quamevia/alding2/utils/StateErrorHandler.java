/*
 * Turns a numeric state code from a server reply into user feedback. Each listed code picks one
 * string resource and shows it as a short toast, through ErrorNotifier with the caller's tag, or
 * both. Fall-through groups let several codes share one message, and any unlisted code gets the
 * generic state_error text in both forms. The method keeps no state and returns nothing, so
 * callers only choose which code to pass. One code also opens the login screen through Accounts.
 */
package com.quamevia.alding2.utils;

import android.content.Context;
import android.widget.Toast;

import com.quamevia.alding2.R;
import com.quamevia.alding2.view.activity.Accounts;

/**
 * Holds only the static showStateError; it is never instantiated here.
 */
public class StateErrorHandler {
    /**
     * 根据错误编码显示相应的提示
     *
     * @param context
     * @param tag
     *            错误框用的tag
     * @param state
     *            相关的错误编码
     */
    public static void showStateError(final Context context, final String tag,
	    final int state) {
	// Cases match exact values only. For example, -4020203 shows the same state_minus4020202 text
	// as -4020202 by falling through. Code 0 and every positive value are unlisted and reach
	// default.
	switch (state) {
	// Toast-only branches like this one never read tag.
	case -300:// 无效用户名
	    Toast.makeText(context, context.getString(R.string.state_minus300),
		    Toast.LENGTH_SHORT).show();
	    break;

	// -200000 and the two codes after it each have their own string and are shown only as short
	// toasts.
	case -200000:
	    Toast.makeText(context, context.getString(R.string.state_minus200000),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -200101:
	    Toast.makeText(context, context.getString(R.string.state_minus200101),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -200102:
	    Toast.makeText(context, context.getString(R.string.state_minus200102),
		    Toast.LENGTH_SHORT).show();
	    break;

	// user manager模块错误码
	case -1006:
	    Toast.makeText(context, context.getString(R.string.state_minus1006),
		    Toast.LENGTH_SHORT).show();
	    break;
	// ErrorNotifier receives the caller's tag, the resolved text and true; no toast follows in
	// these branches.
	case -1005:
	    // tokenInput错误
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus1005), true);
	    break;
	case -1004:
	    // token错误
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus1004), true);
	    break;
	case -1003:
	    // param的基本校验错误(长度,非法字符,空指针等)
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus1003), true);
	    break;
	case -1002:
	    // paramheader的基本校验错误(长度,非法字符,空指针等)
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus1002), true);
	    break;
	case -1000:
	    // Http数据包错误
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus1000), true);
	    break;
	case -1001:
	    // param解析错误
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus1001), true);
	    break;
	// -999 shows the same text twice, once through ErrorNotifier and once as a toast. -22 and
	// default are the only other branches that do both.
	case -999:
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus999), true);
	    Toast.makeText(context, context.getString(R.string.state_minus999),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -22:
	    // 该账号不存在
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus22), true);
	    Toast.makeText(context, context.getString(R.string.state_minus22),
		    Toast.LENGTH_SHORT).show();
	    break;
	// From here down to -1, every code goes only to ErrorNotifier, except -23 and -17, which are
	// toasts.
	case -15:
	    // 密码验证错误
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus15), true);
	    break;
	case -11:
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus11), true);
	    break;
	case -23:// assist已过有效时限
	    Toast.makeText(context, context.getString(R.string.state_minus23),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -12:
	    // 注册失败有异常
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus12), true);
	    break;
	case -13:
	    // 手机号码已存在
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus13), true);
	    break;
	case -18:
	    // 验证码错误
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus18), true);
	    break;
	case -17:
	    // 短信发送失败请重试
	    Toast.makeText(context, context.getString(R.string.state_minus17),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -21:
	    // 绑定失败
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus21), true);
	    break;
	case -20:
	    // 旧密码错误
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus20), true);
	    break;
	case -2:
	    // 操作失败
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus2), true);
	    break;
	case -3:
	    // 绑定失败
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus3), true);
	    break;
	case -4:
	    // 解绑错误
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus4), true);
	    break;
	case -1:
	    // 操作失败
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus1), true);
	    break;
	// -19 breaks the ErrorNotifier pattern of its neighbours and is shown only as a toast.
	case -19:
	    // 操作失败
	    Toast.makeText(context, context.getString(R.string.state_minus19),
		    Toast.LENGTH_SHORT).show();
	    break;

	// The six codes -100301 to -100403 each map to the state_minus string of the same number.
	case -100301:
	    Toast.makeText(context, context.getString(R.string.state_minus100301),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -100302:
	    Toast.makeText(context, context.getString(R.string.state_minus100302),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -100303:
	    Toast.makeText(context, context.getString(R.string.state_minus100303),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -100401:
	    Toast.makeText(context, context.getString(R.string.state_minus100401),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -100402:
	    Toast.makeText(context, context.getString(R.string.state_minus100402),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -100403:
	    Toast.makeText(context, context.getString(R.string.state_minus100403),
		    Toast.LENGTH_SHORT).show();
	    break;
	// sync management错误码
	case -555:
	    Toast.makeText(context, context.getString(R.string.state_minus555),
		    Toast.LENGTH_SHORT).show();
	    break;
	// -1010101 goes only to ErrorNotifier, while -1010102 to -1010106 are toasts.
	case -1010101:
	    // fenfb var setting获取错误
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus1010101), true);
	    break;
	case -1010102:
	    Toast.makeText(context, context.getString(R.string.state_minus1010102),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1010103:
	    Toast.makeText(context, context.getString(R.string.state_minus1010103),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1010104:
	    Toast.makeText(context, context.getString(R.string.state_minus1010104),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1010105:
	    // install 错误
	    Toast.makeText(context, context.getString(R.string.state_minus1010105),
		    Toast.LENGTH_SHORT).show();
	    break;

	// -1010106 is the only branch in this method that uses Toast.LENGTH_LONG; every other toast is
	// LENGTH_SHORT.
	case -1010106:
	    // fenfb pupil 错误
	    Toast.makeText(context, context.getString(R.string.state_minus1010106),
		    Toast.LENGTH_LONG).show();
	    break;
	// -1010201 and -1010202 return to ErrorNotifier with the caller's tag.
	case -1010201:
	    // 无效phone
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus1010201), true);
	    break;
	case -1010202:
	    // 未注册
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_minus1010202), true);
	    break;

	// Cmd_info 错误码
	case -1030101:
	    Toast.makeText(context, context.getString(R.string.state_minus1030101),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1030102:
	    Toast.makeText(context, context.getString(R.string.state_minus1030102),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1030103:
	    Toast.makeText(context, context.getString(R.string.state_minus1030103),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1030104:
	    Toast.makeText(context, context.getString(R.string.state_minus1030104),
		    Toast.LENGTH_SHORT).show();
	    break;

	// The -1040xxx codes are listed one by one, not as a range. -1040104, -1040201 and -1040202
	// are absent and fall to default.
	case -1040101:
	    Toast.makeText(context, context.getString(R.string.state_minus1040101),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1040102:
	    Toast.makeText(context, context.getString(R.string.state_minus1040102),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1040103:
	    Toast.makeText(context, context.getString(R.string.state_minus1040103),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1040105:
	    Toast.makeText(context, context.getString(R.string.state_minus1040105),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1040203:
	    Toast.makeText(context, context.getString(R.string.state_minus1040203),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1040204:
	    Toast.makeText(context, context.getString(R.string.state_minus1040204),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1040205:
	    Toast.makeText(context, context.getString(R.string.state_minus1040205),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1040206:
	    Toast.makeText(context, context.getString(R.string.state_minus1040206),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1040207:
	    Toast.makeText(context, context.getString(R.string.state_minus1040207),
		    Toast.LENGTH_SHORT).show();
	    break;

	case -1070101:
	    // 该Request_id错误
	    Toast.makeText(context, context.getString(R.string.state_minus1070101),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1080101:
	    // 找不到请求类中的文件配置表
	    Toast.makeText(context, context.getString(R.string.state_minus1080101),
		    Toast.LENGTH_SHORT).show();
	    break;
	// -1090101, -1090201 and -1090301 each have their own toast text.
	case -1090101:
	    Toast.makeText(context, context.getString(R.string.state_minus1090101),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1090201:
	    Toast.makeText(context, context.getString(R.string.state_minus1090201),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -1090301:
	    Toast.makeText(context, context.getString(R.string.state_minus1090301),
		    Toast.LENGTH_SHORT).show();
	    break;

	case -2020204:
	    // 用户不存在
	    Toast.makeText(context, context.getString(R.string.state_minus2020204),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -2020205:
	    // 密码错误
	    Toast.makeText(context, context.getString(R.string.state_minus2020205),
		    Toast.LENGTH_SHORT).show();
	    // This is the only branch that does more than show text: after the toast it calls
	    // Accounts.startLogin with the same context and the argument 2.
	    Accounts.startLogin(context, 2);
	    break;

	// The -2030xxx and -2080xxx codes each have their own toast string; none share a case.
	case -2030105:
	    Toast.makeText(context, context.getString(R.string.state_minus2030105),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -2030205:
	    Toast.makeText(context, context.getString(R.string.state_minus2030205),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -2030206:
	    Toast.makeText(context, context.getString(R.string.state_minus2030206),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -2030305:
	    Toast.makeText(context, context.getString(R.string.state_minus2030305),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -2030404:
	    Toast.makeText(context, context.getString(R.string.state_minus2030404),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -2080103:
	    Toast.makeText(context, context.getString(R.string.state_minus2080103),
		    Toast.LENGTH_SHORT).show();
	    break;

	case -2080404:
	    Toast.makeText(context, context.getString(R.string.state_minus2080404),
		    Toast.LENGTH_SHORT).show();
	    break;
	// Alarm manager模块错误码
	case -4020202: // 终端ID不存在
	case -4020203:
	case -4020302:
	case -4020303:
	    Toast.makeText(context, context.getString(R.string.state_minus4020202),
		    Toast.LENGTH_SHORT).show();
	    break;
	// This group and the next two each pair two codes on the first code's string.
	case -4030102: // 媒体类型为空
	case -4030103:
	    Toast.makeText(context, context.getString(R.string.state_minus4030102),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4030302: // 不是媒体警报
	case -4030303:
	    Toast.makeText(context, context.getString(R.string.state_minus4030302),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4040102: // 地址为空
	case -4040103:
	    Toast.makeText(context, context.getString(R.string.state_minus4040102),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4040104: // 位置解析失败
	    Toast.makeText(context, context.getString(R.string.state_minus4040104),
		    Toast.LENGTH_SHORT).show();
	    break;
	// Both codes reuse the state_minus4040202 string even though their labels differ.
	case -4040202: // 同步号为空
	case -4040203: // 同步错误
	    Toast.makeText(context, context.getString(R.string.state_minus4040202),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4040302: // 不是地址信息警报
	case -4040303: // 媒体状态错误
	    Toast.makeText(context, context.getString(R.string.state_minus4040302),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4040304: // 媒体不存在
	    Toast.makeText(context, context.getString(R.string.state_minus4040304),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4040305: // 媒体造成警报次数已达上限
	    Toast.makeText(context, context.getString(R.string.state_minus4040305),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4040306: // 找不到对应的媒体警报
	    Toast.makeText(context, context.getString(R.string.state_minus4040306),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4040307: // 媒体已存在
	    Toast.makeText(context, context.getString(R.string.state_minus4040307),
		    Toast.LENGTH_SHORT).show();
	    break;
	// -4040204 to -4040206 sit after the -40403xx cases but match on their own, each with its own
	// string.
	case -4040204: // 位置解析失败
	    Toast.makeText(context, context.getString(R.string.state_minus4040204),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4040205: // 写文件失败
	    Toast.makeText(context, context.getString(R.string.state_minus4040205),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4040206: // 添加请求失败
	    Toast.makeText(context, context.getString(R.string.state_minus4040206),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4040403:
	    Toast.makeText(context, context.getString(R.string.state_minus4040403),
		    Toast.LENGTH_SHORT).show();
	    break;
	// -4050104 has its own string, while -4050103 below shares the text of -4050102.
	case -4050104: // 网络异常
	    Toast.makeText(context, context.getString(R.string.state_minus4050104),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4050102: // 请求处理失败
	case -4050103:
	    Toast.makeText(context, context.getString(R.string.state_minus4050102),
		    Toast.LENGTH_SHORT).show();
	    break;
	// Three codes share the state_minus4050202 text.
	case -4050202: // 添加到处理消息队列数据库失败
	case -4050203: // 未知未处理异常的处理
	case -4050204: // 添加数据到文件失败
	    Toast.makeText(context, context.getString(R.string.state_minus4050202),
		    Toast.LENGTH_SHORT).show();
	    break;

	case -4050205: // 添加数据到更新的状态队列
	    Toast.makeText(context, context.getString(R.string.state_minus4050205),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -4050303:
	    Toast.makeText(context, context.getString(R.string.state_minus4050303),
		    Toast.LENGTH_SHORT).show();
	    break;
	// In the -50xxxxx groups, each fall-through set uses the string named after its first code, so
	// -5010104 shows state_minus5010102.
	case -5010102:// 获取当前用户列表失败,
	case -5010103:
	case -5010104:
	    Toast.makeText(context, context.getString(R.string.state_minus5010102),
		    Toast.LENGTH_SHORT).show();
	    break;
	// -5010202 is not listed and goes to default.
	case -5010201:// 激活码错误
	case -5010203:// 激活码错误
	    Toast.makeText(context, context.getString(R.string.state_minus5010201),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -5010302:// 切换设备编号错误
	case -5010303:
	case -5010403:
	    Toast.makeText(context, context.getString(R.string.state_minus5010302),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -5020102:// 更新当前用户数据失败
	case -5020103:
	case -5020104:
	    Toast.makeText(context, context.getString(R.string.state_minus5020102),
		    Toast.LENGTH_SHORT).show();
	    break;
	// -5020202 is likewise absent and reaches default.
	case -5020201: // 添加用户错误
	case -5020203:
	    Toast.makeText(context, context.getString(R.string.state_minus5020201),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -5020302: // 删除当前用户错误
	case -5020303:
	case -5020403:
	    Toast.makeText(context, context.getString(R.string.state_minus5020302),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -5030102: // 查询故障信息错误
	case -5030103:
	case -5030104:
	    Toast.makeText(context, context.getString(R.string.state_minus5030102),
		    Toast.LENGTH_SHORT).show();
	    break;
	// -5030202 is absent here too.
	case -5030201: // 添加故障错误
	case -5030203:
	    Toast.makeText(context, context.getString(R.string.state_minus5030201),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -5030302: // 设置故障信息错误
	case -5030303:
	case -5030403:
	    Toast.makeText(context, context.getString(R.string.state_minus5030302),
		    Toast.LENGTH_SHORT).show();
	    break;
	// Each -60xxxxx group handles only its ...02 and ...03 codes; -6010201 or -6010301, for
	// instance, reach default.
	case -6010202: // 添加报警信息位置消息错误
	case -6010203:
	    Toast.makeText(context, context.getString(R.string.state_minus6010202),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -6010302: // 设置报警信息位置错误
	case -6010303:
	    Toast.makeText(context, context.getString(R.string.state_minus6010302),
		    Toast.LENGTH_SHORT).show();
	    break;
	case -6050102: // 添加报警音频信息错误
	case -6050103:
	    Toast.makeText(context, context.getString(R.string.state_minus6050102),
		    Toast.LENGTH_SHORT).show();
	    break;
	// This group spans two number ranges: -3020102 and -3020101 share the state_minus6060102 text
	// with -6060102 and -6060103.
	case -6060102: // 上传修改头像错误
	case -6060103:
	case -3020102: // 获取头像错误
	case -3020101:
	    Toast.makeText(context, context.getString(R.string.state_minus6060102),
		    Toast.LENGTH_SHORT).show();
	    break;
	// Every unlisted code shows state_error both through ErrorNotifier and as a short toast, so no
	// unknown code passes without feedback.
	default:
	    ErrorNotifier.getInstance(context).show(tag,
		    context.getString(R.string.state_error), true);
	    Toast.makeText(context, context.getString(R.string.state_error),
		    Toast.LENGTH_SHORT).show();
	    break;
	}
    }

}
