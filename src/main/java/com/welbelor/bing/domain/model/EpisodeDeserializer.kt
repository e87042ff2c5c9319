/*
 * Reads a JSON object and returns whatever Reels.parseEpisodes builds from its originalHref value,
 * with an unchecked cast to the requested type.
 */
package com.welbelor.bing.domain.model

import com.alibaba.fastjson.parser.DefaultJSONParser
import com.alibaba.fastjson.parser.JSONToken
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer
import java.lang.reflect.Type

class EpisodeDeserializer:ObjectDeserializer {
    override fun <T : Any?> deserialze(
        parser: DefaultJSONParser,
        type: Type,
        fieldName: Any?
    ): T {
        val jsonObject=parser.parseObject()
        val newUrlOB =jsonObject.get("originalHref")
        // A missing or non-string originalHref falls back to an empty string, never null.
        val newUrl = if(newUrlOB is String) newUrlOB else ""
        println("错误=R=4" + newUrl)
        return Reels.parseEpisodes(newUrl) as T
    }

    override fun getFastMatchToken(): Int = JSONToken.LITERAL_STRING
}
