/*
 * Encodes the recorded PCM to MP3 and then handles a pending service stop. The PCM file is deleted
 * only after encode returns normally, while a pending stop runs whatever the outcome. encode wires
 * the LAME modules, sets up a 128 kbps joint-stereo encoder, feeds the input in 1152-frame blocks
 * and finally flushes the encoder.
 */
package audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;
import hearingaid.app.AudioService;

/**
 * Encodes the finished recording (headerless 16-bit little-endian stereo PCM at the service's
 * sampleRate) into the given MP3 file, then deletes the .pcm file. When the recording ended
 * because listening stopped (pendingStop), the service is stopped afterwards.
 */
public class Mp3ConversionTask implements Runnable {
    public final AudioService service;
    public final File pcmFile;
    public final File mp3File;
    public final int sampleRate;

    /**
     * The PCM file and sample rate are copied from the service here, so a later change to the
     * service's fields does not affect this task.
     */
    public Mp3ConversionTask(AudioService service, File mp3File) {
        this.service = service;
        this.pcmFile = service.recordingFile;
        this.mp3File = mp3File;
        this.sampleRate = service.sampleRate;
    }

    @Override
    public void run() {
        try {
            encode();
            pcmFile.delete();
        } catch (IOException err) {
        }

        // This check sits after the try, so the service also stops when encoding failed.
        if (service.pendingStop) {
            service.stopForeground(true);
            service.stopSelf();
        }
    }

    public void encode() throws IOException {
        // The LAME modules wired to each other as jump3r's own encoder does it.
        Lame lame = new Lame();
        GainAnalysis gainAnalysis = new GainAnalysis();
        BitStream bitStream = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePVT = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3Tag = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        MPGLib mpgLib = new MPGLib();
        lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
        bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
        id3Tag.setModules(bitStream, version);
        presets.setModules(lame);
        quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
        quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bitStream);
        takehiro.setModules(quantizePVT);
        vbrTag.setModules(lame, bitStream, version);

        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 2;
        flags.in_samplerate = sampleRate;
        flags.mode = MPEGMode.JOINT_STEREO;
        flags.brate = 128;
        flags.bWriteVbrTag = false;
        flags.write_id3tag_automatic = false;
        // A negative result means the settings were refused; the exception leaves the PCM file in
        // place.
        if (lame.lame_init_params(flags) < 0) {
            throw new IOException("MP3 encoder setup failed");
        }

        // 1152 stereo frames, one MP3 frame, per read.
        byte[] pcm = new byte[1152 * 4];
        int[] left = new int[1152];
        int[] right = new int[1152];
        // 7200 + 4608 = 11808 bytes of output room per call, above LAME's usual worst case of 1.25
        // × 1152 + 7200 = 8640.
        byte[] mp3 = new byte[7200 + pcm.length];

        try (InputStream input = new BufferedInputStream(new FileInputStream(pcmFile));
             OutputStream output = new FileOutputStream(mp3File)) {
            while (true) {
                int count = 0;
                int read;
                // read can return fewer bytes than asked, so reading repeats until the block is
                // full or the stream reports no more.
                while (count < pcm.length && (read = input.read(pcm, count, pcm.length - count)) > 0) {
                    count += read;
                }
                // Fewer than 4 bytes cannot make one stereo frame, so 1 to 3 trailing bytes are
                // dropped. A short final block is still encoded; for example, 10 bytes give 2
                // frames.
                if (count < 4) {
                    break;
                }

                // Each sample goes to the top 16 bits of the int the encoder takes.
                int frames = count / 4;
                for (int frame = 0; frame < frames; frame++) {
                    // The low byte is masked and the high byte keeps its sign; for example, bytes
                    // 0x00 and 0x80 give -32768, which shifts to -2147483648.
                    left[frame] = ((pcm[frame * 4] & 0xff) | (pcm[frame * 4 + 1] << 8)) << 16;
                    right[frame] = ((pcm[frame * 4 + 2] & 0xff) | (pcm[frame * 4 + 3] << 8)) << 16;
                }

                // LAME may hold samples back, so a block can encode to 0 bytes.
                int encoded = lame.lame_encode_buffer_int(flags, left, right, frames, mp3, 0, mp3.length);
                if (encoded < 0) {
                    throw new IOException("MP3 encoding failed");
                }
                output.write(mp3, 0, encoded);
            }
            // The flush writes out the samples LAME still holds; without it, the end of the
            // recording would be missing.
            output.write(mp3, 0, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
        } finally {
            // lame_close runs in finally, so the encoder is released even when reading or writing
            // throws.
            lame.lame_close(flags);
        }
    }
}
