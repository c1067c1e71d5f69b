/*
 * Turns URLs under a fixed applink prefix into LinkData. parseLink checks the prefix with
 * isAppLink, then splits the rest into a path of up to three segments and an optional query
 * string. These become the resource, id, action and decoded arguments.
 */
package cn.dorvalio.app.util

import com.elvishew.xlog.XLog
import java.net.URLDecoder

object AppLinkHelper {
    private const val APPLINK_BASE_URL = "https://www.dorvalio.cn/t/applink/"

    /**
     * 判断链接是否是 App Link
     * @param url 链接 URL
     * @return 是否是 App Link
     */
    fun isAppLink(url:String):Boolean{
        return url.startsWith(APPLINK_BASE_URL)
    }

    /**
     * 获取 App Link 中的参数
     * @param url 链接 URL
     * @return LinkData 对象
     */
    fun parseLink(url:String): LinkData? {
        if(!this.isAppLink(url))return null

        // Only the text between the first and second '?' is read as the query, because only
        // urlData[1] is used.
        val urlData = url.substringAfter(APPLINK_BASE_URL).split("?")

        val urlMatchArr = urlData[0].split("/")
        // A trailing slash adds an empty segment, so "a/b/c/" counts as four segments and is
        // rejected.
        if(urlMatchArr.size > 3){
            XLog.d("不支持的链接: $url")
            return null
        }

        val jumpLink = urlMatchArr[0]
        var jumpId : Long = 0
        var jumpAction : String? = null
        // Example: "goods/42/share" gives resource goods, id 42 and action share, and a
        // non-numeric middle segment becomes id 0; with two segments, "goods/42" sets the id while
        // "goods/share" sets the action.
        if(urlMatchArr.size == 3){
            jumpId = urlMatchArr[1].toLongOrNull() ?: 0
            jumpAction = urlMatchArr[2]
        }else if(urlMatchArr.size == 2){
            val parsedId = urlMatchArr[1].toLongOrNull()
            if(parsedId == null){
                jumpAction = urlMatchArr[1]
            }else{
                jumpId = parsedId
            }
        }

        var params : Map<String, Any>? = null
        if(urlData.size > 1){
            val paramsPairs1 = urlData[1].split("&")
            val paramsPairs2 = paramsPairs1.map { it.split("=") }
            val paramsPairs3 = paramsPairs2.filter { it.size == 2 }
            // Pairs that do not split into exactly two parts on '=' are dropped, only values are
            // URL-decoded, and a repeated key keeps its last value.
            params = paramsPairs3.associate {  Pair(it[0], URLDecoder.decode(it[1], "UTF-8")) }

        }

        return LinkData(jumpLink,jumpId,jumpAction,params)
    }

}
