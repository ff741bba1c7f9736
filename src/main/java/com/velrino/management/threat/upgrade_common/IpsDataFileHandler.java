package com.velrino.management.threat.upgrade_common;

import com.velrino.infrastructure.logging.TdLog;
import com.velrino.infrastructure.utils.TarGzArchiver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Class that handles an IPS update package file
 */
public class IpsDataFileHandler {
	/**
	 * The IPS package file
	 */
	private File ipsFile;

	/**
	 * The temporary decompressing folder of the IPS package file
	 */
	private File decompressedIpsDir;

	/**
	 * The inner archive inside the decompressed IPS folder
	 */
	private File innerTar;
	
	/**
	 * The decompressing folder of the inner archive
	 */
	private File decompressedInnerDir;

	/**
	 * The version file inside the decompressed IPS folder
	 */
	private File innerVersionFile;
	
	private static final String[] messages = new String[]{xorCharsToString(toXorChars("")),xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")),
																												xorCharsToString(toXorChars("")),xorCharsToString(toXorChars("")) ,xorCharsToString(toXorChars(""))};

	/**
	 * this class does not create any folders or decompressed content,
	 * to do so the user must call the open method.
	 */
	public IpsDataFileHandler() {
		
	}

	public File getIpsFile() {
		return ipsFile;
	}

	public File getDecompressedIpsDir() {
		return decompressedIpsDir;
	}

	public File getInnerTar() {
		return innerTar;
	}

	public File getDecompressedInnerDir() {
		return decompressedInnerDir;
	}
	
	public File getInnerVersionFile() {
		return innerVersionFile;
	}
	
	/**
	 * Extract the whole file and create the needed folders
	 */
	public void open(String ipsPath, String innerVersionPath) throws IOException {
		open(Paths.get(ipsPath, innerVersionPath).toString());
	}
	
	/**
	 * Extracts only the IPS package, may be used if the inner
	 * files are not needed
	 */
	public void openIpsDir(String ipsPath) throws IOException {
		this.ipsFile = new File(ipsPath);
		this.decompressedIpsDir = new File(ipsPath + messages[2]);
		
		TarGzArchiver.extractTar(ipsFile, decompressedIpsDir);
		this.innerTar = new File(decompressedIpsDir, messages[3]);
	}
	
	/**
	 * Extracts the inner archive.
	 * The innerTar that was located in openIpsDir would be used.
	 */
	public void openIpsInnerDir(String ipsPath) throws IOException {
		this.decompressedInnerDir = new File(ipsPath + messages[0]);
		
		TarGzArchiver.extractTar(innerTar, decompressedInnerDir);
		this.innerVersionFile = getInnerVersionFile(decompressedIpsDir);
	}
	
	/**
	 * Extract the whole file and create the needed folders
	 */
	public void open(String ipsPath) throws IOException {
		openIpsDir(ipsPath);
		openIpsInnerDir(ipsPath);
	}
	
	
	public static File getInnerVersionFile(File ipsDecompressedDir) {
		return new File(ipsDecompressedDir, messages[5]);
	}
	
	/**
	 * Compresses all the folders back to an IPS package
	 */
	public void compress() throws IOException {
		compressInnerDir();
		compressIpsDir();
		deleteTempFiles();
	}
	
	/**
	 * Compresses the inner folder
	 */
	public void compressInnerDir() throws IOException {
		innerTar.delete();
		TarGzArchiver.createTarGZ(decompressedInnerDir.toString(), innerTar.toString());
		FileUtils.deleteDirectory(decompressedInnerDir);
	}
	
	/**
	 * Compresses the decompressed IPS folder back into the package file
	 */
	public void compressIpsDir() throws IOException {
		ipsFile.delete();
		TarGzArchiver.createTarGZ(decompressedIpsDir.toString(), ipsFile.toString());
		FileUtils.deleteDirectory(decompressedInnerDir);
		FileUtils.deleteDirectory(decompressedIpsDir);
	}
	
	/**
	 * Deletes the temporary folder that contains only the unpacked ips file 
	 */
	public void deleteTempIpsDir() throws IOException {
		FileUtils.deleteDirectory(decompressedIpsDir);
	}
	
	/**
	 * Deletes the temporary folder that was created to hold the unpacked ips inner package
	 */
	public void deleteTempInnerDir() throws IOException {
		FileUtils.deleteDirectory(decompressedInnerDir);
	}
	
	public void deleteTempFiles() throws IOException {
		deleteTempInnerDir();
		deleteTempIpsDir();
	}
	
	public void deletePackage() {
		if(ipsFile.exists()){
			try {
				FileUtils.forceDelete(ipsFile);
			} catch (IOException e) {
				TdLog.error(messages[1], ipsFile.getName());
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Searches the given version number in the decompressed inner folder and returns
	 * the matching file, or null if it does not exist.
	 */
	public File getEggFileByVersion(int version) {
		String search = new StringBuilder(messages[4]).append(version).toString();
		File toReturn = new File(getDecompressedInnerDir(), search);
		if(toReturn.exists()) 
			return toReturn; 
	
		return null;
	}

	/**
	 * Returns the folders that are created for the IPS package
	 */
	public List<String> getTempFolders() {
		return Arrays.asList(decompressedInnerDir.toString(), decompressedIpsDir.toString());
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1) chars[0] ^= 0x1f;
		return chars;
	}

	private static String xorCharsToString(char[] chars) {
		for(int i = 0, charsLength = chars.length; charsLength > i; ++i) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 0x4a;
					break;
				case 1:
					chars[i] ^= 0x7;
					break;
				case 2:
					chars[i] ^= 0x3c;
					break;
				case 3:
					chars[i] ^= 0x2a;
					break;
				default:
					chars[i] ^= 0x1f;
					break;
			}
		}
		return new String(chars).intern();
	}
}
