/*
 * Custom fastjson serializer and deserializer for ExtendData. Writing emits the object's JSON text
 * as a quoted string value. Reading builds an ExtendData from eight string fields of a JSON
 * object. The companion registers an instance in a private ParserConfig. Its deserialze(String)
 * parses through that config and returns an ExtendData with all fields empty on any exception.
 */
package com.player.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.alibaba.fastjson.parser.DefaultJSONParser
import com.alibaba.fastjson.parser.ParserConfig
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer
import com.alibaba.fastjson.serializer.JSONSerializer
import com.alibaba.fastjson.serializer.ObjectSerializer
import com.player.movie.entity.ExtendData
import java.lang.reflect.Type

class ExtendDataConverter() : ObjectSerializer, ObjectDeserializer {

    override fun write(
        serializer: JSONSerializer, `object`: Any?, fieldName: Any?,
        fieldType: Type?, features: Int
    ) {
        // The nested JSON is written as one escaped string, so the field holds text rather than an
        // object.
        serializer.out.writeString(JSON.toJSONString(`object`))
    }

    override fun <T : Any?> deserialze(parser: DefaultJSONParser, type: Type, fieldName: Any?): T {
        val jsonObject = parser.parseObject()

        // For a missing key getString gives null, and assigning that to a non-null String throws;
        // the companion's catch turns this into the all-empty fallback.
        val classify: String = jsonObject.getString("classify")
        val area: String = jsonObject.getString("area")
        val lang: String = jsonObject.getString("lang")
        val year: String = jsonObject.getString("year")
        val star: String = jsonObject.getString("star")
        val director: String = jsonObject.getString("director")
        val state: String = jsonObject.getString("state")
        val version: String = jsonObject.getString("version")

        return (ExtendData(
            classify,
            area,
            lang,
            year,
            star,
            director,
            state,
            version
        ) as T)
    }

    override fun getFastMatchToken(): Int {
        return 0;
    }

    companion object {
        private val parserConfig = ParserConfig()

        init {
            // 注册自定义反序列化器
            parserConfig.putDeserializer(ExtendData::class.java, ExtendDataConverter())
        }

        fun deserialze(extend: String): ExtendData {
            return try {
                JSON.parseObject<ExtendData>(
                    extend, object : TypeReference<ExtendData>() {
                    }.type, parserConfig
                )
            } catch (e: Exception) {
                ExtendData("", "", "", "", "", "", "", "")
            }
        }

    }


}
