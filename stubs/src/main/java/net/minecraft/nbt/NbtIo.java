// Stand-in for Minecraft's NbtIo: a compact binary NBT form written through GZIP.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        GZIPOutputStream zip = new GZIPOutputStream(stream);
        DataOutputStream out = new DataOutputStream(zip);
        write(tag, out);
        out.flush();
        zip.finish();
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream stream = Files.newOutputStream(path)) {
            writeCompressed(tag, stream);
        }
    }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        DataInputStream in = new DataInputStream(new FilterInputStream(new GZIPInputStream(stream)) {
            @Override public int read() throws IOException {
                accounter.accountBytes(1);
                return super.read();
            }
            @Override public int read(byte[] buffer, int offset, int length) throws IOException {
                int n = super.read(buffer, offset, length);
                accounter.accountBytes(Math.max(n, 0));
                return n;
            }
        });
        if (read(in) instanceof CompoundTag tag) return tag;
        throw new IOException("Root tag must be a compound");
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream stream = Files.newInputStream(path)) {
            return readCompressed(stream, accounter);
        }
    }

    /**
     * Counts replace the END-tag terminator, strings carry an int byte length instead of writeUTF,
     * and the root has no name, so only read() here can read these bytes back, not the game.
     */
    private static void write(Tag tag, DataOutputStream out) throws IOException {
        out.writeByte(tag.getId());
        switch (tag) {
            case CompoundTag c -> {
                out.writeInt(c.size());
                for (String key : c.keySet()) {
                    out.writeUTF(key);
                    write(c.get(key), out);
                }
            }
            case ListTag l -> {
                out.writeInt(l.size());
                for (Tag t : l) write(t, out);
            }
            case StringTag s -> {
                byte[] bytes = s.value().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            case IntTag i -> out.writeInt(i.value());
            case LongTag l -> out.writeLong(l.value());
            case ByteTag b -> out.writeByte(b.value());
            case DoubleTag d -> out.writeDouble(d.value());
            default -> throw new IOException("Unknown tag " + tag);
        }
    }

    /**
     * Only the seven tag kinds written above are known here, and short, float and array tags,
     * which the game's NBT has, end in an IOException.
     */
    private static Tag read(DataInputStream in) throws IOException {
        byte id = in.readByte();
        switch (id) {
            case 10 -> {
                CompoundTag c = new CompoundTag();
                for (int i = in.readInt(); i > 0; i--) c.put(in.readUTF(), read(in));
                return c;
            }
            case 9 -> {
                ListTag l = new ListTag();
                for (int i = in.readInt(); i > 0; i--) l.add(read(in));
                return l;
            }
            case 8 -> {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new StringTag(new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
            }
            case 3 -> { return new IntTag(in.readInt()); }
            case 4 -> { return new LongTag(in.readLong()); }
            case 1 -> { return new ByteTag(in.readByte()); }
            case 6 -> { return new DoubleTag(in.readDouble()); }
            default -> throw new IOException("Unknown tag id " + id);
        }
    }
}
