/*
 * Groups many unrelated interface implementations into one stateless class whose only field,
 * `kind`, picks the behaviour inside each method. Covered here are extractor factories, JSON
 * parsing of report files and binary images, cursor stepping, device-type detection, numeric and
 * list validation, bundle restoring and tab-provider creation. Kinds not tested explicitly fall to
 * each method's last branch, so the same `kind` may take the explicit path in one method and the
 * default in another.
 */
package com.applovin.exoplayer2.a

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.JsonReader
import android.view.ViewGroup

import com.applovin.exoplayer2.e.i.e_2
import com.applovin.exoplayer2.h.l0_2
import com.applovin.exoplayer2.l.p_2

import java.io.IOException

import model.BinaryImage
import model.Report
import model.ReportFile
import pager.PagerCallback
import persistence.SQLiteEventStore
import platform.LibraryVersion
import serialization.ReportJsonTransform
import synchronization.SynchronizationException
import tabs.DefaultTabProvider
import tabs.TabProviderFactory
import tabs.TabsController
import validation.ListValidator
import validation.ValueValidator

@Suppress("ALL")
class l_2(
    @JvmField val kind: Int

): p_2.b_2,
    com.applovin.exoplayer2.l.h_2,
    com.applovin.exoplayer2.e.l_2,
    com.applovin.exoplayer2.g_2.a_2,
    SQLiteEventStore.Function,
    LibraryVersion.VersionExtractor,
    ReportJsonTransform.ObjectParser,
    TabProviderFactory,
    ValueValidator,
    ListValidator {

    /**
     * All three branches make the same call with this instance, so `kind` does not change the
     * result here.
     */
    override fun a(uri: Uri?, headers: Map<Any?, Any?>?): Array<com.applovin.exoplayer2.e.h_2> {
        if (kind == 2)
            return com.applovin.exoplayer2.e.b0_2.a(this, uri, headers)
        if (kind == 3)
            return com.applovin.exoplayer2.e.b0_2.a(this, uri, headers)
        return com.applovin.exoplayer2.e.b0_2.a(this, uri, headers)
    }

    override fun accept(item: Any?) {
        (item as com.applovin.exoplayer2.d.g_2.a_2).a()
    }


    /**
     * Kind 7 always throws, wrapping `value` as the cause; every other kind steps the cursor one
     * row and returns whether that row exists, which is false on an empty or exhausted cursor.
     */
    override fun apply(value: Any?): Any? {
        if (kind == 7) {
            val cause = value as Throwable
            throw SynchronizationException("Timed out while trying to open db.", cause)
        }

        return (value as Cursor).moveToNext()
    }

    @Throws(IOException::class)
    override fun parse(reader: JsonReader): Any? {
        // Kind 10 reads a report file object; every other kind reads a binary image object.
        if (kind == 10) {
            reader.beginObject()
            var filename: String? = null
            var contents: ByteArray? = null
            while (reader.hasNext()) {
                val name = reader.nextName()
                if (name != "filename") {
                    if (name != "contents") {
                        // Unknown keys are skipped so extra fields in the JSON do not break
                        // parsing.
                        reader.skipValue()
                        continue
                    }
                    contents = Base64.decode(reader.nextString(), 2)
                    if (contents == null) {
                        throw NullPointerException("Null contents")
                    }
                    continue
                }
                filename = reader.nextString()
                if (filename == null) {
                    throw NullPointerException("Null filename")
                }
            }
            reader.endObject()
            // Lists every absent property before failing, so one error names all gaps. A JSON
            // object with only "filename" yields the message "Missing required properties:
            // contents"; with neither key it ends with " filename contents".
            var missing = if (filename == null) " filename" else ""
            if (contents == null) {
                missing = missing + " contents"
            }
            if (missing.isNotEmpty()) {
                throw IllegalStateException("Missing required properties:" + missing)
            }
            return ReportFile(filename, contents)
        }

        // Absent keys are not checked here; any field left unset keeps whatever the builder holds
        // when `build` runs.
        val builder = BinaryImage.Builder()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "name" -> {
                    val name = reader.nextString()
                    if (name == null) {
                        throw NullPointerException("Null name")
                    }
                    builder.name = name
                }
                "size" -> builder.size = reader.nextLong()
                "uuid" -> {
                    // The uuid arrives Base64-encoded and is decoded to bytes, then read as text
                    // with the report's UTF-8 charset.
                    val bytes = Base64.decode(reader.nextString(), 2)
                    builder.uuid = String(bytes, Report.UTF_8)
                }
                "baseAddress" -> builder.baseAddress = reader.nextLong()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return builder.build()
    }

    override fun extract(context: Context?): String {
        val P = Build.VERSION.SDK_INT
        // Checks run in a fixed order and the first match wins, so a device reporting both the
        // watch and automotive features yields "watch". Automotive is checked only on API 23+,
        // embedded only on API 26+, and a null context throws at `!!`. Having none of these
        // features yields an empty string.
        return if (context!!.packageManager.hasSystemFeature("android.hardware.type.television")) {
            "tv"
        } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
            "watch"
        } else if (P >= 23 && context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
            "auto"
        } else if (P >= 26 && context.packageManager
                .hasSystemFeature("android.hardware.type.embedded")
        ) {
            "embedded"
        } else {
            ""
        }
    }


    /**
     * Kind 2 and kind 3 select their own extractor sets; every other kind uses `e_2`'s set.
     */
    override fun createExtractors(): Array<com.applovin.exoplayer2.e.h_2> {
        if (kind == 2)
            return com.applovin.exoplayer2.e.c.b_2.e()

        if (kind == 3)
            return com.applovin.exoplayer2.e.h.c_2.b()

        return e_2.b()
    }

    /**
     * Kind 20 needs a strictly positive Double, so 0.0 fails. Kinds 25 and 26 need a Double in [0,
     * 1], so 0.0 and 1.0 pass and 1.01 fails. All other kinds, including untested ones, need a
     * Long of at least 0. A value of another type throws ClassCastException rather than returning
     * false.
     */
    override fun validate(value: Any?): Boolean {

        if (kind == 15) return (value as Long) >= 0

        if (kind == 16) return (value as Long) >= 0

        if (kind == 17) return value as Long >= 0

        if (kind == 18) return value as Long >= 0

        if (kind == 20) return value as Double > 0.0

        if (kind == 21) return value as Long >= 0

        if (kind == 22) return value as Long >= 0

        if (kind == 23) return value as Long >= 0

        if (kind == 25) {
            val number = value as Double
            return number >= 0 && number <= 1
        }

        if (kind == 26) {
            val number = value as Double
            return number >= 0 && number <= 1
        }

        if (kind == 27) {
            val number = value as Long
            return number >= 0
        }

        if (kind == 28) {
            return value as Long >= 0
        }

        return (value as Long) >= 0
    }

    override fun isValid(list: List<*>?): Boolean {
        // Kind 14 accepts any list, including null. Every other kind needs at least one element,
        // and a null list throws at `!!`.
        if (kind == 14) return true

        if (kind == 19) return list!!.size >= 1

        return list!!.size >= 1
    }

    override fun create(group: ViewGroup?, callback: PagerCallback?, source: l0_2?): TabsController.Provider {
        // `kind` is ignored, and all three arguments go to the provider unchanged.
        return DefaultTabProvider(group, callback, source)
    }

    override fun fromBundle(bundle: Bundle?): com.applovin.exoplayer2.g_2 {
        // Kind 5 restores through the `j.c_2.e_2` helper and any other kind through `m.b_2`.
        if (kind == 5)
            return com.applovin.exoplayer2.j.c_2.e_2.b(bundle)

        return com.applovin.exoplayer2.m.b_2.b(bundle)
    }

    override fun invoke(listener: Any?, flags: com.applovin.exoplayer2.l.m_2?) {
        a_2.i0(listener as b_2, flags)
    }

}
