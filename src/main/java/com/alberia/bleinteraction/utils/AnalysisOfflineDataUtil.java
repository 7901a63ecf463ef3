/*
 * Parses an offline recording made of 1024-byte packets into OfflineEvent summaries, one for every
 * 100 packets read. Each packet holds three 340-byte records, and each record has a 40-byte header
 * with heart rate, cadence, cumulative steps and RMSSD, followed by 150 ECG samples. Header values
 * and scaled samples pile up in lists that are averaged, differenced or sent to native ECG
 * analysis when a group closes, and the lists are then cleared.
 */
package com.alberia.bleinteraction.utils;

import com.alberia.bleinteraction.bean.OfflineEvent;
import com.test.objects.HeartRateResult;
import com.test.utils.DiagnosisNDK;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

public class AnalysisOfflineDataUtil {
	
	/**
	 * Returns the truncated integer mean, or 0 for a null or empty list; for example, [70, 71]
	 * sums to 141, and 141 / 2 gives 70.
	 */
	public static int getAVGNum(List<Integer> list){
		int sum = 0;
		if(list != null && list.size() > 0){
			for (Integer integer : list) {
				sum += integer.intValue();
			}
			sum = sum / list.size();
		}
		
		return sum;
	}

	/**
	 * Reads four bytes least significant first; {0x10, 0x27, 0, 0} gives 10000. The array needs at
	 * least offset + 4 bytes.
	 */
	public static int bytesToIntLittle(byte[] src, int offset) {
        int value;
        value = (src[offset] & 0xFF)
                | ((src[offset+1] & 0xFF)<<8)
                | ((src[offset+2] & 0xFF)<<16)
                | ((src[offset+3] & 0xFF)<<24);
        return value;
    }

	public static List<OfflineEvent> parseEcgFile(DataInputStream dataInputStream){
		List<OfflineEvent> result = new ArrayList<OfflineEvent>();

		int packetNum = 0;
		List<Integer> listEcg = new ArrayList<Integer>();
		List<Integer> listHR = new ArrayList<Integer>();
		List<Integer> listCadence = new ArrayList<Integer>();
		List<Integer> listRmssd = new ArrayList<Integer>();
		List<Integer> listStep = new ArrayList<Integer>();

		short all = 0;
		byte[] dataAll;
		byte[] data2016;

		short userId = 0;
		int time = 0;
		int stepNum = 0;
		byte[] ecg;

		try {
			while (dataInputStream.available()>0){
				packetNum++;
				dataAll = new byte[1024];
				// a packet is read whole; a trailing part packet ends the parse
				dataInputStream.readFully(dataAll);

				// Bytes 2 and 3 of the packet are skipped, because the record data is copied from
				// offset 4.
				all = DataTypeConversionUtil.getShortByTwoBytes(dataAll[0], dataAll[1]);

				data2016 = new byte[1020];
				System.arraycopy(dataAll, 4, data2016, 0, 1020);
				// 1020 / 340 gives three records per packet, starting at 0, 340 and 680, so a
				// 100-packet group yields 300 values in each header list.
				for(int i=0;i<data2016.length;i+=340){
					byte[] data = new byte[340];
					System.arraycopy(data2016, i, data, 0, 340);

					byte[] h0 = new byte[40];
					System.arraycopy(data, 0, h0, 0, 40);
					byte[] userid = new byte[4];
					// user id and start time are read until a non-zero time is found
					if(i==0 && time == 0) {
						System.arraycopy(h0, 0, userid, 0, 4);
						userId = DataTypeConversionUtil.bytesToShort(userid);
						byte[] timeByte = new byte[4];
						System.arraycopy(h0, 4, timeByte, 0, 4);
						time = AnalysisOfflineDataUtil.bytesToIntLittle(timeByte, 0);
					}

					byte[] byteHr = new byte[2];
					System.arraycopy(h0, 8, byteHr, 0, 2);
					int tempHR = DataTypeConversionUtil.bytesToShort(byteHr);
					listHR.add(tempHR);

					byte[] byteCadence = new byte[2];
					System.arraycopy(h0, 10, byteCadence, 0, 2);
					int tempCadence = DataTypeConversionUtil.bytesToShort(byteCadence);
					listCadence.add(tempCadence);

					byte[] byteStep = new byte[4];
					System.arraycopy(h0, 12, byteStep, 0, 4);
					// Steps are a running total, so the step count for a group comes from the
					// difference between its first and last entries.
					int tempStep = AnalysisOfflineDataUtil.bytesToIntLittle(byteStep, 0);
					listStep.add(tempStep);

					byte[] byteRmssd = new byte[2];
					System.arraycopy(h0, 20, byteRmssd, 0, 2);
					int tempRmssd = DataTypeConversionUtil.bytesToShort(byteRmssd);
					listRmssd.add(tempRmssd);

					ecg = new byte[300];
					System.arraycopy(data, 40, ecg, 0, 300);
					for (int j = 0; j < ecg.length;j=j+2){
						short shortEcg = DataTypeConversionUtil.getShortByTwoBytes(ecg[j], ecg[j+1]);
						// Integer division truncates toward zero, so shortEcg / 256 lies in
						// -128..127 and every sample ends up in 0..255; for example, 1280 gives 5
						// and then 133, and -300 gives -1 and then 127.
						int ecgDataDis = shortEcg / 256;
						int newElecVoltage = 128 + ecgDataDis;
						if(newElecVoltage < 500 && newElecVoltage > -500)
							listEcg.add(newElecVoltage);
					}
				}

				// Only every 100th packet closes a group, so packets after the last full group of
				// 100 never produce an event.
				if(packetNum%100==0){
					packetNum = 0;

					/**
					 * 缓存计算出的离线数据
					 */
					OfflineEvent event = new OfflineEvent();
					event.all = all;
					event.userId = userId;
					event.time = time;
					event.hr = getAVGNum(listHR);
					event.cadence = getAVGNum(listCadence);
					event.rmssd = getAVGNum(listRmssd);
					// 步数处理
					int stepOne = 0;
					int stepTwo = 0;
					int stepLast = 0;
					if(listStep.size()>0){
						stepOne = listStep.get(0);
						stepLast = listStep.get(listStep.size()-1);
						if(listStep.size() > 1)
                        {
                            stepTwo = listStep.get(1);
                            event.stepLast = stepLast;
                            event.stepNumTwo = stepTwo;
                        }
						// For example, a first total of 1200 and a last total of 1500 give 300
						// steps.
						stepNum = stepLast - stepOne;
						event.step = stepNum;
					}

					try {
						int [] ecgArray = OfflineUtil.INSTANCE.getEcgIntArray(listEcg);
						HeartRateResult heartRateResult = DiagnosisNDK.AnalysisEcg(ecgArray, ecgArray.length, BleConstant.oneSecondFrame);

						if(heartRateResult != null){
							// Several RR counters are summed into a single pvc count; negative
							// values are clamped to 0 before they are stored.
							int pvc = heartRateResult.RR_Apb + heartRateResult.RR_Pvc + heartRateResult.RR_2 + heartRateResult.RR_3 + heartRateResult.RR_Iovp + heartRateResult.RR_double;
							int leakage = heartRateResult.RR_Boleakage;
							if(pvc < 0){
								pvc = 0;
							}
							if(leakage < 0){
								leakage = 0;
							}
							event.pvc = pvc;
							event.leakage = leakage;
						}
					} catch (Exception e) {
						// If the analysis fails, pvc and leakage stay unset, but the event is
						// still added below.
						e.printStackTrace();
					}

					result.add(event);

					listHR.clear();
					listCadence.clear();
					listRmssd.clear();
					listStep.clear();
					listEcg.clear();

					// Resetting time makes the next group take its user id and start time from its
					// own first packet.
					time = 0;
				}
			}
		} catch (Exception e) {
			// Any read failure, including the EOFException that readFully throws on a short
			// trailing packet, ends the parse and returns the events built so far.
			e.printStackTrace();
		}

		return result;
	}

    /**
     * int到byte[] 由高位到低位
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] intToByteArray(int i) {
        // Writes the value most significant byte first; 258 gives {0, 0, 1, 2}.
        byte[] result = new byte[4];
        result[0] = (byte)((i >> 24) & 0xFF);
        result[1] = (byte)((i >> 16) & 0xFF);
        result[2] = (byte)((i >> 8) & 0xFF);
        result[3] = (byte)(i & 0xFF);
        return result;
    }

    /**
     * byte[]转int
     * @param bytes 需要转换成int的数组
     * @return int值
     */
    public static int byteArrayToInt(byte[] bytes) {
        // Reverses intToByteArray by reading only the first four bytes. The shifted bytes never
        // overlap, so += gives the same result as a bitwise OR.
        int value= 0;
        for (int i = 0; i < 4; i++) {
            int shift= (4 - 1 - i) * 8;
            value +=(bytes[i] & 0x000000FF) << shift;//往高位游
        }
        return value;
    }
}
