/*
 * Dispatches one of thirteen actions chosen by runnablePosition, casting target and param for each
 * branch in the same way as CallbackRunner. Several branches only forward both values to a static
 * helper. The inline ones do the following: enqueue a runnable and drain the queue, post a delayed
 * task on the main thread, finish a scheduler job, or release a latch after two transport calls.
 * The longest one turns a raw recording into a WAV file. It reads the PCM file held by the
 * service, writes a 44-byte little-endian header followed by the raw bytes, deletes the source,
 * and in every outcome stops the service if its flag is still set.
 */
package app.fragment

import android.app.job.JobParameters
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.appcompat.widget.h1_2
import androidx.profileinstaller.ProfileInstallerInitializer

import com.applovin.exoplayer2.m.o_2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.oboe.samples.liveEffect.OboeAudioService
import com.vungle.ads.k1_2

import e3.u_2
import e3.w_2

import j5.a0_2

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.Random
import java.util.concurrent.CountDownLatch

import n2.y_2

import logging.ErrorLogger

import app.ui.helpers.RecordingHelper

/**
 * Runnable that runs one of several callbacks, chosen by [runnablePosition], with [target] and [param].
 */
class TaskRunner(
    @JvmField val runnablePosition: Int,
    @JvmField val target: Any?,
    @JvmField val param: Any?
) : Runnable {
    override fun run() {
        // There is no branch for 0, so 0, negative values and values above 12 all take the last
        // branch.
        when (runnablePosition) {
            1 -> {
                val queue = target as androidx.lifecycle.d_2
                val runnable = param as Runnable
                // If offer returns false, the queue took nothing and the exception is thrown
                // before a() is reached.
                if (!queue.d.offer(runnable)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }
                // Runs only after the runnable was accepted.
                queue.a()
            }

            2 -> {
                // target is unused in this branch.
                val context = param as Context
                val handler: Handler
                // From API 28 the handler comes from the ProfileInstallerInitializer helper, and
                // earlier versions use a plain Handler; both are bound to the main looper.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = ProfileInstallerInitializer.b_2.a(Looper.getMainLooper())
                } else {
                    handler = Handler(Looper.getMainLooper())
                }

                val delayMax = 1000
                val random = Random()
                // nextInt(1000) gives 0..999, so the delay lies in 5000..5999 ms; a draw of 250
                // gives 5250 ms. coerceAtLeast keeps the bound at least 1, which nextInt requires.
                val delayMs = 5000 + random.nextInt(delayMax.coerceAtLeast(1)).toLong()
                handler.postDelayed(h1_2(context, 3), delayMs)
            }

            3 -> {
                val worker = target as y_2
                val future = param as o2.c_2
                if (worker.c.c is o2.a_2.b_2) {
                    // Passing true lets the cancellation interrupt a thread already running the
                    // future.
                    future.cancel(true)
                } else {
                    future.j(worker.f.getForegroundInfoAsync())
                }
            }

            4 -> com.applovin.exoplayer2.d.g_2.a_2.d(
                target as com.applovin.exoplayer2.d.g_2.a_2,
                param as com.applovin.exoplayer2.d.g_2
            )

            5 -> com.applovin.exoplayer2.m.n_2.a_2.h(
                target as com.applovin.exoplayer2.m.n_2.a_2,
                param as o_2
            )

            6 -> com.applovin.exoplayer2.m.n_2.a_2.e(
                target as com.applovin.exoplayer2.m.n_2.a_2,
                param as com.applovin.exoplayer2.c.e_2
            )

            7 -> {
                val service = target as JobInfoSchedulerService
                val parameters = param as JobParameters
                // false tells the system not to reschedule the job.
                service.jobFinished(parameters, false)
            }

            8 -> {
                val sender = target as n5.b_2
                val latch = param as CountDownLatch
                val priority = b3.d_2.HIGHEST
                val transport: b3.f_2<a0_2> = sender.g
                // Any other implementation fails here, before either call below runs.
                if (transport !is u_2) {
                    throw IllegalArgumentException("Expected instance of TransportImpl.")
                }
                val transportContext = transport.a.e(priority)
                w_2.a().d.a(transportContext, 1)
                // Reached only when both calls above returned normally, so a thread waiting on the
                // latch is released only after them.
                latch.countDown()
            }

            9 -> {
                val service = target as OboeAudioService
                val outputFile = param as File
                val pcmFile = service.e
                // The length is read once, before copying, and it sets both size fields of the
                // header.
                val pcmFileLength = pcmFile.length()
                try {
                    // The header is 44 bytes, and ChunkSize leaves out the 8 bytes of the RIFF ID
                    // and the size field, so an 8000-byte PCM file gives 8036.
                    val wavFileLength = pcmFileLength + 44 - 8
                    // Converted to Int because the Subchunk2Size field is 32 bits wide.
                    val pcmDataLength = pcmFileLength.toInt()
                    // use closes both streams even when a read or write throws, and it does so
                    // before the catch below runs.
                    DataInputStream(FileInputStream(pcmFile)).use { dataInputStream ->
                        DataOutputStream(FileOutputStream(outputFile)).use { dataOutputStream ->
                            // WAV file header configuration.
                            OboeAudioService.e(dataOutputStream, "RIFF") // ChunkID

                            // Write remaining file size.
                            dataOutputStream.writeInt(Integer.reverseBytes(wavFileLength.toInt())) // ChunkSize
                            OboeAudioService.e(dataOutputStream, "WAVE") // Format
                            OboeAudioService.e(dataOutputStream, "fmt ") // Subchunk1ID
                            // DataOutputStream writes big-endian while WAV fields are
                            // little-endian, so each number is byte-reversed before it is written.
                            dataOutputStream.writeInt(Integer.reverseBytes(16)) // Subchunk1Size
                            dataOutputStream.writeShort(
                                java.lang.Short.reverseBytes(3).toInt()
                            ) // AudioFormat : 3 - FLOAT
                            dataOutputStream.writeShort(java.lang.Short.reverseBytes(2).toInt()) // NumChannels
                            dataOutputStream.writeInt(Integer.reverseBytes(44100)) // SampleRate
                            // 44100 samples times 2 channels times 4 bytes gives 352800 bytes per
                            // second.
                            dataOutputStream.writeInt(
                                Integer.reverseBytes(44100 * 2 * 32 / 8)
                            ) // ByteRate (samplerate * channels * bits / 8)
                            dataOutputStream.writeShort(
                                java.lang.Short.reverseBytes(8).toInt() // frame align : 2 * 32(bit) -> 8(byte)
                            ) // BlockAlign
                            dataOutputStream.writeShort(
                                java.lang.Short.reverseBytes(32).toInt() // bits
                            ) // BitsPerSample
                            OboeAudioService.e(dataOutputStream, "data") // SubChunk2ID

                            // Write size of pcm data
                            dataOutputStream.writeInt(Integer.reverseBytes(pcmDataLength)) // Subchunk2Size

                            // write pcm data
                            val bufferSize = 1024
                            val buffer = ByteArray(bufferSize)
                            var read: Int
                            // read holds the byte count of each pass, and -1 marks the end of the
                            // file.
                            while (dataInputStream.read(buffer).also { read = it } != -1) {
                                // Only read bytes are written, because the last chunk can be
                                // shorter than 1024.
                                dataOutputStream.write(buffer, 0, read)
                                dataOutputStream.flush()
                            }

                            // The PCM source is deleted only after every byte was copied; an
                            // IOException skips this step and leaves the file in place.
                            if (service.e.exists()) {
                                service.e.delete()
                            }
                            // Called only when the whole file was written without an IOException.
                            RecordingHelper.onRecordingSaved(service)
                        }
                    }
                } catch (ex: IOException) {
                    // Only IOException is caught; any other exception leaves run(), though the
                    // finally block still runs.
                    ErrorLogger.logError(ex, "Failed to save oboe recording file")
                } finally {
                    // i is cleared before stopping, so a later pass through this block finds it
                    // false and does not stop the service again.
                    if (service.i) {
                        service.i = false
                        // Passing true also removes the foreground notification.
                        service.stopForeground(true)
                        service.stopSelf()
                    }
                }
            }

            10 -> com.monetization.ads.exo.drm.f_2.a_2.a(
                target as com.monetization.ads.exo.drm.f_2.a_2,
                param as com.monetization.ads.exo.drm.f_2
            )

            11 -> com.vungle.ads.internal.c_2.a.e(
                target as com.vungle.ads.internal.c_2, param as k1_2
            )

            12 -> k7.a_2.a(
                target as k7.a_2, param as Serializable
            )

            else -> com.vungle.ads.internal.util.a_2.a(
                target as Context, param as com.vungle.ads.internal.util.a_2
            )
        }
    }
}
