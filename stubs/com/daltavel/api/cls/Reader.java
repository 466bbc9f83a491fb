package com.daltavel.api.cls;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the UHF module and its serial reader SDK, which are not available here. It speaks no
 * wire protocol: the module's state (antenna powers, tag filter, hardware details) is kept in
 * memory, and the tags "in the field" are whatever a run or a test puts there with
 * {@link #putTag}. Nothing in src/main calls the static helpers.
 */
public class Reader {

	public enum READER_ERR { MT_OK_ERR, MT_IO_ERR, MT_CMD_FAILED_ERR, MT_NO_MODULE_ERR }

	public enum Mtr_Param { MTR_PARAM_RF_ANTPOWER, MTR_PARAM_TAG_FILTER }

	public enum Reader_Type { SERIAL_READER }

	public enum MaindBoard_Type { MAINBOARD_SERIAL }

	public enum Module_Type { MODULE_UHF_STANDIN }

	public enum SL_TagProtocol { SL_TAG_PROTOCOL_GEN2 }

	private static final List<TAGINFO> field = new ArrayList<TAGINFO>();
	private static final List<Reader> openReaders = new ArrayList<Reader>();
	private static boolean failNextInit;

	private final List<ReadListener> readListeners = new ArrayList<ReadListener>();
	private final List<ReadExceptionListener> exceptionListeners = new ArrayList<ReadExceptionListener>();
	private final AntPowerConf antPowers = new AntPowerConf();
	private final TagFilter_ST tagFilter = new TagFilter_ST();
	private Reading reading;

	public Reader() {
		antPowers.antcnt = 1;
		antPowers.Powers[0] = new AntPower();
		antPowers.Powers[0].antid = 1;
		antPowers.Powers[0].readPower = 3000;
		antPowers.Powers[0].writePower = 3000;
	}

	/** Puts a tag with this EPC and RSSI in the field of every reader. */
	public static void putTag(byte[] epc, int rssi) {
		TAGINFO tag = new TAGINFO();
		tag.EpcId = epc;
		tag.Epclen = (short) epc.length;
		tag.RSSI = rssi;
		tag.protocol = SL_TagProtocol.SL_TAG_PROTOCOL_GEN2;
		synchronized (field) {
			field.add(tag);
		}
	}

	public static void clearField() {
		synchronized (field) {
			field.clear();
		}
	}

	/** The next InitReader_Notype fails, as it does when no module answers. */
	public static void failNextInit() {
		failNextInit = true;
	}

	/** Hands err to the ReadExceptionListeners of every open reader. */
	public static void raiseReadError(READER_ERR err) {
		for (Reader reader : new ArrayList<Reader>(openReaders)) {
			for (ReadExceptionListener listener : new ArrayList<ReadExceptionListener>(reader.exceptionListeners)) {
				listener.tagReadException(reader, err);
			}
		}
	}

	public READER_ERR InitReader_Notype(String port, int antennas) throws ReaderException {
		if (failNextInit) {
			failNextInit = false;
			throw new ReaderException(READER_ERR.MT_NO_MODULE_ERR, READER_ERR.MT_NO_MODULE_ERR.ordinal(), "no module answers on " + port);
		}
		openReaders.add(this);
		return READER_ERR.MT_OK_ERR;
	}

	public void CloseReader() {
		try {
			StopReading();
		} catch (ReaderException ignored) {
		}
		openReaders.remove(this);
	}

	public void addReadListener(ReadListener listener) {
		readListeners.add(listener);
	}

	public void addReadExceptionListener(ReadExceptionListener listener) {
		exceptionListeners.add(listener);
	}

	/** Copies the stored value of key into val, an AntPowerConf or a TagFilter_ST. */
	public READER_ERR ParamGet(Mtr_Param key, Object val) throws ReaderException {
		if (key == Mtr_Param.MTR_PARAM_RF_ANTPOWER) {
			AntPowerConf out = (AntPowerConf) val;
			out.antcnt = antPowers.antcnt;
			for (int i = 0; i < antPowers.antcnt; i++) {
				AntPower power = new AntPower();
				power.antid = antPowers.Powers[i].antid;
				power.readPower = antPowers.Powers[i].readPower;
				power.writePower = antPowers.Powers[i].writePower;
				out.Powers[i] = power;
			}
		} else {
			copyFilter(tagFilter, (TagFilter_ST) val);
		}
		return READER_ERR.MT_OK_ERR;
	}

	public READER_ERR ParamSet(Mtr_Param key, Object val) throws ReaderException {
		if (key == Mtr_Param.MTR_PARAM_RF_ANTPOWER) {
			AntPowerConf in = (AntPowerConf) val;
			for (int i = 0; i < antPowers.antcnt; i++) {
				if (in.Powers[i] != null) {
					antPowers.Powers[i] = in.Powers[i];
				}
			}
		} else {
			copyFilter((TagFilter_ST) val, tagFilter);
		}
		return READER_ERR.MT_OK_ERR;
	}

	private static void copyFilter(TagFilter_ST from, TagFilter_ST to) {
		to.bank = from.bank;
		to.stbitaddr = from.stbitaddr;
		to.flen = from.flen;
		to.isInvert = from.isInvert;
		to.fdata = from.fdata.clone();
	}

	public READER_ERR GetHardwareDetails(HardwareDetails details) throws ReaderException {
		details.logictype = Reader_Type.SERIAL_READER;
		details.board = MaindBoard_Type.MAINBOARD_SERIAL;
		details.module = Module_Type.MODULE_UHF_STANDIN;
		return READER_ERR.MT_OK_ERR;
	}

	/**
	 * Starts the reading thread: every ReadDuration ms until StopReading, the tags in the field go to
	 * each ReadListener. Reading again restarts it.
	 */
	public READER_ERR StartReading(int[] ants, int antcnt, BackReadOption option) throws ReaderException {
		StopReading();
		reading = new Reading((byte) ants[0], Math.max(1, option.ReadDuration + option.ReadInterval));
		reading.start();
		return READER_ERR.MT_OK_ERR;
	}

	/** Safe from inside tagRead: it does not wait for the reading thread. */
	public READER_ERR StopReading() throws ReaderException {
		if (reading != null) {
			reading.stopped = true;
			reading.interrupt();
			reading = null;
		}
		return READER_ERR.MT_OK_ERR;
	}

	private class Reading extends Thread {
		private final byte antenna;
		private final int period;
		volatile boolean stopped;

		Reading(byte antenna, int period) {
			this.antenna = antenna;
			this.period = period;
		}

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(period);
				} catch (InterruptedException e) {
					return;
				}
				List<TAGINFO> round = new ArrayList<TAGINFO>();
				synchronized (field) {
					for (TAGINFO tag : field) {
						TAGINFO read = new TAGINFO();
						read.EpcId = tag.EpcId.clone();
						read.Epclen = tag.Epclen;
						read.RSSI = tag.RSSI;
						read.protocol = tag.protocol;
						read.AntennaID = antenna;
						read.ReadCnt = 1;
						round.add(read);
					}
				}
				for (ReadListener listener : new ArrayList<ReadListener>(readListeners)) {
					if (stopped) {
						return;
					}
					if (!round.isEmpty()) {
						listener.tagRead(Reader.this, round.toArray(new TAGINFO[0]));
					}
				}
			}
		}
	}
}
