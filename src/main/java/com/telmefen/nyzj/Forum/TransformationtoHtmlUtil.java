/*
 * Static helper that turns escaped post text back into markup that a WebView or TextView can show.
 */
package com.telmefen.nyzj.Forum;

public class TransformationtoHtmlUtil {
		/**
		 * 将转义后的HTML实体还原为原字符，并调整空格与换行
		 * @param content
		 * @return
		 */
		public static String replace(String content) {
			// Null gives an empty string. &amp; is replaced last, so &amp;lt; ends as the literal
			// text &lt; instead of becoming <.
			return content == null ? "" : content.trim()
					.replaceAll("&lt;br&gt;", "<br>").trim()
					.replace("&lt;", "<").trim()
					.replace("&gt;", ">").trim()
					.replace("    ","\t").trim()
					.replace("\n","\r" + "\n").trim()
					.replace(" &nbsp;","  ").trim()
					.replace("&quot;", "\"").trim()
					.replace("&#039;", "'").trim()
					.replace("&#92;", "\\").trim()
					.replace("&amp;", "&");

		}
}
