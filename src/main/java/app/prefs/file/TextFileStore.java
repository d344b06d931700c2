/*
 * Reads and writes whole text files, either in the app's private storage by name or at a given
 * File path. Both reads go through readStream, which ends every line with a newline. Writes
 * replace the private file's contents.
 */
package app.prefs.file;

import android.content.Context;

import app.logging.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class TextFileStore {

	public TextFileStore() {
	}

	public String readPrivateFile(Context ctx, String fileName) {
		try {
			// A missing private file is logged and becomes an empty string, whereas readFile
			// returns null in the same case.
			return readStream(ctx.openFileInput(fileName));
		} catch (FileNotFoundException e) {
			AppLogger.log
					.verbose("Dtls file not found " + fileName);
		}
		
		return "";
	}
	
	public String readFile(File file) {
		try {
			return readStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			AppLogger.log
					.verbose(new StringBuilder().append("Dtls file not found ").append(file.getAbsolutePath()).toString());
			return null;
		}
	}

	public String readStream(InputStream is) {
		
		String ret = "";
		try {

			if (is != null) {
				InputStreamReader reader = new InputStreamReader(is);
				BufferedReader bReader = new BufferedReader(reader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				// readLine strips line terminators, so every line, including the last, gets one
				// newline appended; for example "a\r\nb" comes back as "a\nb\n".
				while ((receiveString = bReader.readLine()) != null) {
					stringBuilder.append(receiveString);
					stringBuilder.append("\n");
				}

				is.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			AppLogger.log.verbose("Dtls file not found ");
		} catch (IOException e) {
			AppLogger.log.error(new StringBuilder().append("Can not read file: ").append(
					e.toString()).toString());
		}

		// After a read error, the text read so far is discarded and an empty string is returned.
		return ret;
	}

	public final void writeFile(Context context, String dataToStore,
			String fileName) {
		OutputStreamWriter outputStreamWriter;
		try {
			// MODE_PRIVATE replaces any earlier contents rather than appending, and a failure is
			// only logged at debug level.
			outputStreamWriter = new OutputStreamWriter(context.openFileOutput(
					fileName, Context.MODE_PRIVATE));
			outputStreamWriter.write(dataToStore);
			outputStreamWriter.close();
		} catch (IOException e) {
			AppLogger.log.debug("File write failed: ", e);
		}
	}
}
