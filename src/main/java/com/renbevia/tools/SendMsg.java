/*
 * A failed request reads as false, since NetUtils.dopost then returns an empty string.
 */
package com.renbevia.tools;

import java.util.Map;

public class SendMsg {
	/** 服务器回复 "1" 为成功 */
	public Boolean dopost(String url, Map<String, String> params) {
		return "1".equals(NetUtils.dopost(url, params).trim());
	}
}
