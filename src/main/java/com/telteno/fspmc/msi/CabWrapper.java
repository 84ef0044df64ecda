package com.telteno.fspmc.msi;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Wraps one file into a Microsoft Cabinet (MS-CAB) written to a stream: one folder without
 * compression, the file's data in blocks of at most 32 KB, no checksums (a checksum of 0 means
 * none). The MSI package carries the cabinet as a stream in its _Streams table.
 */
final class CabWrapper {

	private static final int HEADER_SIZE = 36;
	private static final int FOLDER_SIZE = 8;
	private static final int FILE_ENTRY_SIZE = 16;
	private static final int DATA_HEADER_SIZE = 8;
	/** The largest amount of data in one CFDATA block. */
	private static final int MAX_BLOCK_SIZE = 0x8000;
	private static final int MAX_BLOCK_COUNT = 0xFFFF;

	private static final int COMPRESSION_NONE = 0;
	private static final int ATTRIBUTE_ARCHIVE = 0x20;
	private static final int ATTRIBUTE_NAME_IS_UTF = 0x80;

	private final OutputStream out;

	/**
	 * @param out receives the cabinet; wrap closes it
	 */
	CabWrapper(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes a cabinet holding the file under its own name, then closes the stream.
	 */
	void wrap(File file) throws IOException {
		try {
			long fileSize = file.length();
			long blockCount = (fileSize + MAX_BLOCK_SIZE - 1) / MAX_BLOCK_SIZE;
			if (blockCount > MAX_BLOCK_COUNT) {
				throw new IOException("File too large for a cabinet: " + file);
			}
			byte[] name = file.getName().getBytes(StandardCharsets.UTF_8);
			boolean asciiName = name.length == file.getName().length();
			int fileEntriesOffset = HEADER_SIZE + FOLDER_SIZE;
			int dataOffset = fileEntriesOffset + FILE_ENTRY_SIZE + name.length + 1;
			long cabinetSize = dataOffset + blockCount * DATA_HEADER_SIZE + fileSize;

			ByteBuffer header = ByteBuffer.allocate(dataOffset).order(ByteOrder.LITTLE_ENDIAN);
			// CFHEADER
			header.put(new byte[] {'M', 'S', 'C', 'F'});
			header.putInt(0);                      // reserved1
			header.putInt((int) cabinetSize);      // cbCabinet
			header.putInt(0);                      // reserved2
			header.putInt(fileEntriesOffset);      // coffFiles
			header.putInt(0);                      // reserved3
			header.put((byte) 3);                  // versionMinor
			header.put((byte) 1);                  // versionMajor
			header.putShort((short) 1);            // cFolders
			header.putShort((short) 1);            // cFiles
			header.putShort((short) 0);            // flags: no previous or next cabinet, no reserve
			header.putShort((short) 0);            // setID
			header.putShort((short) 0);            // iCabinet
			// CFFOLDER
			header.putInt(dataOffset);             // coffCabStart
			header.putShort((short) blockCount);   // cCFData
			header.putShort((short) COMPRESSION_NONE);
			// CFFILE
			header.putInt((int) fileSize);         // cbFile
			header.putInt(0);                      // uoffFolderStart
			header.putShort((short) 0);            // iFolder
			putDosDateAndTime(header, file.lastModified());
			header.putShort((short) (ATTRIBUTE_ARCHIVE | (asciiName ? 0 : ATTRIBUTE_NAME_IS_UTF)));
			header.put(name);
			header.put((byte) 0);
			out.write(header.array());

			writeDataBlocks(file, fileSize);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the file's data as CFDATA blocks; a file of 0 bytes has none.
	 */
	private void writeDataBlocks(File file, long fileSize) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] block = new byte[MAX_BLOCK_SIZE];
			ByteBuffer blockHeader = ByteBuffer.allocate(DATA_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
			long remaining = fileSize;
			while (remaining > 0) {
				int blockSize = (int) Math.min(MAX_BLOCK_SIZE, remaining);
				readFully(in, block, blockSize);
				blockHeader.clear();
				blockHeader.putInt(0);                      // csum: none
				blockHeader.putShort((short) blockSize);    // cbData
				blockHeader.putShort((short) blockSize);    // cbUncomp
				out.write(blockHeader.array());
				out.write(block, 0, blockSize);
				remaining -= blockSize;
			}
		} finally {
			in.close();
		}
	}

	private static void readFully(InputStream in, byte[] buffer, int length) throws IOException {
		int offset = 0;
		while (offset < length) {
			int read = in.read(buffer, offset, length - offset);
			if (read < 0) {
				throw new EOFException("File shorter than its size");
			}
			offset += read;
		}
	}

	/**
	 * The time in MS-DOS format: date ((year - 1980) << 9 | month << 5 | day), then time (hour
	 * << 11 | minute << 5 | second / 2), in local time.
	 */
	private static void putDosDateAndTime(ByteBuffer buffer, long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int year = Math.max(calendar.get(Calendar.YEAR), 1980);
		int date = ((year - 1980) << 9) | ((calendar.get(Calendar.MONTH) + 1) << 5)
			| calendar.get(Calendar.DAY_OF_MONTH);
		int dosTime = (calendar.get(Calendar.HOUR_OF_DAY) << 11) | (calendar.get(Calendar.MINUTE) << 5)
			| (calendar.get(Calendar.SECOND) / 2);
		buffer.putShort((short) date);
		buffer.putShort((short) dosTime);
	}
}
