package app.util

import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import com.melvetor.stepsapp.account.LocalUserStore
import app.energy.CalorieEstimator
import app.energy.PaceCalculator
import com.my.hi.steps.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.account.LocalUser
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.DayInterval_Table
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.model.HourInterval_Table
import com.melvetor.stepsapp.model.MonthInterval
import com.raizlabs.android.dbflow.sql.language.Method
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Exports stored hourly step data to CSV or ZIP and imports it back, then rebuilds the day and
 * month totals. All members live in the companion object and are used statically.
 */
class HourlyActivityExport {
	companion object {
		/**
		 * Shared by import parsing and export formatting, so an exported date string parses back
		 * to the same instant. It always uses UTC with an explicit offset, such as "2023-01-01
		 * 10:00:00 +0000".
		 */
		private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").apply {
			timeZone = TimeZone.getTimeZone("UTC")
		}

		// Hour importer
		private fun saveHourRow(
			splitRow: Map<String, String>,
			daysToUpdate: HashSet<Long>,
			monthsToUpdate: HashSet<Long>,
			currentTimestamp: Long,
			user: LocalUser,
		) {
			// Rows without steps, or with zero steps, are not saved. A non-numeric value makes
			// toInt throw, which ends the whole import.
			val steps = splitRow["steps"]?.toInt() ?: 0
			if (steps == 0) {
				return
			}
			// The file stores seconds and the model stores minutes. For example, 150 s becomes
			// 2.5, which is later truncated to 2.
			val duration = (splitRow["duration [s]"]?.toInt() ?: 0) / 60f
			val parsedDate = dateFormat.parse(splitRow["date"] ?: "")?.time ?: 0L
			val calories = splitRow["calories [kcal]"]?.toFloat() ?: 0f
			val existingDistance = splitRow["distance [m]"]?.toFloat() ?: 0f

			// Both the parsed date and the interval timestamp are in milliseconds until this
			// point. The interval takes seconds.
			val hourInterval = HourInterval(parsedDate / 1000, steps)
			hourInterval.distance = existingDistance
			// A zero distance counts as missing and is recomputed from the user's step length.
			if (existingDistance == 0f) {
				hourInterval.distance = BaseInterval.calculateDistance(hourInterval.steps, user.stepLength)
			}
			hourInterval.calories = calories
			// This runs after the distance fallback, so an estimated distance also feeds the
			// calorie estimate.
			if (calories == 0f) {
				hourInterval.calories = CalorieEstimator.estimateCalories(hourInterval.distance,
						user.newWeight, user.yearOfBirth, user.genderMale)
			}
			hourInterval.activeMinutes = duration.toLong()
			if (duration == 0f) {
				hourInterval.activeMinutes = PaceCalculator.estimateMinutes(hourInterval.distance,
						hourInterval.steps, user.stepLength)
			}

			// Every row saved by one import shares the same seconds-based timestamp.
			hourInterval.updatedTimestamp = currentTimestamp
			hourInterval.save()

			// The sets collect each affected day and month once. Their aggregates are then rebuilt
			// after all rows are read, not per row.
			daysToUpdate.add(hourInterval.affectedDayTimestamp)
			monthsToUpdate.add(hourInterval.affectedMonthTimestamp)
		}

		// Hour export
		private fun floorToHour(timestamp: Long): Date {
			// The Calendar uses the device's default time zone. Minutes and smaller fields are
			// zeroed in that zone.
			val hour = Calendar.getInstance()
			hour.timeInMillis = timestamp
			hour[Calendar.MINUTE] = 0
			hour[Calendar.SECOND] = 0
			hour[Calendar.MILLISECOND] = 0
			return Date(hour.timeInMillis)
		}

		/**
		 * Produces one semicolon-terminated line per stored hour, with no header. Both callers
		 * prepend the header and version marker themselves.
		 */
		private fun buildCsvString(context: Context): String {
			val dataString = StringBuilder()
			HourInterval.getAllHours().forEach { hour ->
				// Prepare data obj
				val beginningOfHourCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
				// Stored hour timestamps are in seconds, so they are scaled to milliseconds before
				// flooring.
				beginningOfHourCalendar.timeInMillis = floorToHour(hour.timestamp * 1000).time
				val date = dateFormat.format(beginningOfHourCalendar.time).replace("\"", "")
				val user = LocalUserStore.get(context)
				val steps = hour.steps
				// Zero values get the same estimates that the import applies, so the exported rows
				// carry estimated figures instead of zeros.
				val distance = hour.distance.let {
					if (it == 0f) {
						BaseInterval.calculateDistance(steps, user.stepLength)
					} else {
						it
					}
				}
				// The multiplication applies to the chosen minutes. For example, 0 stored minutes
				// estimated as 3 becomes 180 seconds.
				val durationInSeconds = 60 * hour.activeMinutes.let {
					if (it == 0L) {
						PaceCalculator.estimateMinutes(distance, steps, user.stepLength)
					} else {
						it
					}
				}
				val calories = hour.calories.let {
					if (it == 0f) {
						CalorieEstimator.estimateCalories(distance, user.newWeight, user.yearOfBirth,
								user.genderMale)
					} else {
						it
					}
				}

				// Add data obj
				dataString.append(date)
						.append(";")
						.append(hour.steps)
						.append(";")
						.append(durationInSeconds)
						.append(";")
						.append(distance)
						.append(";")
						.append(calories)
						.append(";")
						.append(System.lineSeparator())
			}

			return dataString.toString()
		}

		// Import
		private fun copyToTempCsv(inputStream: InputStream): File {
			// The temp file is deleted only when the process exits. Each call creates a new file.
			val rawHourlyStepsFile = File.createTempFile("activity-export-hourly", ".csv")
			rawHourlyStepsFile.deleteOnExit()
			// Both the source and the file stream are closed when copying ends, even if it fails.
			inputStream.use { input -> FileOutputStream(rawHourlyStepsFile).use { copyStream(input, it) } }
			return rawHourlyStepsFile
		}

		private fun importFromUri(context: Context, uri: Uri) {
			// Returns without a message when the URI has no path or the resolver gives no stream.
			if (uri.path.isNullOrEmpty()) return

			val inputStream = context.contentResolver.openInputStream(uri) ?: return
			val tempFile = copyToTempCsv(inputStream)
			importCsvFile(context, tempFile)
		}

		/**
		 * A backup of the current data is written before anything is imported. All work runs on
		 * the IO dispatcher.
		 */
		private suspend fun importZipFromUri(context: Context, uri: Uri) {
			withContext(Dispatchers.IO) {
				writeBackupFile(context)

				val inputStream = context.contentResolver.openInputStream(uri) ?: return@withContext

				val zipFile = File.createTempFile("stepsapp-import", ".zip")
				zipFile.deleteOnExit()

				inputStream.use { input -> FileOutputStream(zipFile).use { copyStream(input, it) } }
				// Only the two known entry names are acted on, and any other entry is ignored. The
				// hourly entry name matches the one createZipExport writes, so an app export can
				// be imported again.
				ZipFile(zipFile).use { zip ->
					zip.entries().asSequence().forEach { entry ->
						if (entry.name == "activity-export-hourly.csv") {
							val entryInputStream = zip.getInputStream(entry)
							val csvFile = copyToTempCsv(entryInputStream)
							importCsvFile(context, csvFile)
						} else if (entry.name == "activity-export-goals.csv") {
							val entryInputStream = zip.getInputStream(entry)
							skipGoalsCsv(entryInputStream)
						}
					}
				}
			}
		}

		/**
		 * The version starts empty, so rows before the marker row are ignored. Only rows after a
		 * "v1" marker are saved.
		 */
		private fun importCsvFile(context: Context, file: File) {
			var version = ""
			val daysToUpdate = HashSet<Long>()
			val monthsToUpdate = HashSet<Long>()
			val currentTimestamp = Date().time / 1000
			val localUser = LocalUserStore.get(context)
			forEachCsvRow(file) { row ->
				if (row.size <= 1) {
					return@forEachCsvRow
				}

				val date = row["date"]
				if (date.isNullOrEmpty()) {
					return@forEachCsvRow
				} else if (date == "hourly-activity-data") {
					version = row["steps"].toString()
					return@forEachCsvRow
				}

				if (version == "v1") {
					saveHourRow(row, daysToUpdate, monthsToUpdate, currentTimestamp, localUser)
				}
			}
			// Days are rebuilt before months because the month totals are summed from the stored
			// day rows.
			updateDayIntervals(daysToUpdate, currentTimestamp)
			updateMonthIntervals(monthsToUpdate, currentTimestamp)

			// Try to sync data
			StepsApp.getInstance().syncManager?.scheduleImmediateSync()
		}

		// Goal entries are ignored
		private fun skipGoalsCsv(inputStream: InputStream) {
		}

		/**
		 * Reads the file twice, once for the header and once for the data rows. A leading
		 * byte-order mark is removed from the header. zip stops at the shorter list, so extra
		 * fields are dropped and missing trailing fields are absent from the map.
		 */
		private fun forEachCsvRow(file: File, function: (Map<String, String>) -> Unit) {
			val headers = file.inputStream().bufferedReader().useLines { lines ->
				lines.firstOrNull()?.replace("\uFEFF", "")?.split(";")
			} ?: throw java.lang.Exception("This file does not contain a valid header")

			file.inputStream().bufferedReader().useLines { lines ->
				lines.drop(1)
						.map { it.split(";") }
						.map { headers.zip(it).toMap() }
						.forEach { function(it) }
			}
		}

		// Backup
		private fun writeBackupFile(context: Context) {
			// Uses the same header and marker as writeHourlyCsvFile, so the backup can be read
			// back by importCsvFile.
			val data = "date;steps;duration [s];distance [m];calories [kcal]\n" +
					"hourly-activity-data;v1;;;\n" +
					buildCsvString(context)

			val contextWrapper = ContextWrapper(context)
			// getDir returns a private directory whose name is derived from the files directory's
			// name, and creates it if it is missing.
			val file: File = contextWrapper.getDir(context.filesDir?.name, Context.MODE_PRIVATE)
			val currentTime = Date().time
			// The file name uses the current millisecond time, so each import leaves a separate
			// backup file instead of replacing an earlier one.
			val fileName = "$currentTime" + "_stepsAppBackup"
			val existingFile: File = File(file, fileName)
			val fileOutputStream = FileOutputStream(existingFile, true)
			fileOutputStream.write(data.toByteArray())
			fileOutputStream.close()
		}

		// Intervals
		private fun updateDayIntervals(daysToUpdate: Set<Long>, updatedTimestamp: Long) {
			// Sums every hour whose timestamp falls in [day, day + 86400) seconds. The date
			// columns are not aggregated, so they come from one of the matched rows. If the query
			// gives no row, all fields fall back to zero.
			daysToUpdate.forEach { dayTimestamp ->
				// Combined values of the hours within this day
				val dayHourIntervals = SQLite.select(
						Method.sum(HourInterval_Table.steps).`as`("steps"),
						Method.sum(HourInterval_Table.distance).`as`("distance"),
						Method.sum(HourInterval_Table.calories).`as`("calories"),
						Method.sum(HourInterval_Table.activeMinutes).`as`("activeMinutes"),
						HourInterval_Table.year,
						HourInterval_Table.month,
						HourInterval_Table.dayMonth,
						HourInterval_Table.dayWeek
				).from(HourInterval::class.java)
						.where(OperatorGroup.clause(HourInterval_Table.timestamp.greaterOrEqual(dayTimestamp))
								.and(HourInterval_Table.timestamp.lessThan(
										dayTimestamp + TimeUnit.DAYS.toSeconds(1L)
								))
						)
						.querySingle() as HourInterval?

				val dayInterval = DayInterval()
				dayInterval.timestamp = dayTimestamp
				dayInterval.steps = dayHourIntervals?.steps ?: 0
				dayInterval.calories = dayHourIntervals?.calories ?: 0f
				dayInterval.distance = dayHourIntervals?.distance ?: 0f
				dayInterval.activeMinutes = dayHourIntervals?.activeMinutes ?: 0L
				dayInterval.year = dayHourIntervals?.year ?: 0
				dayInterval.month = dayHourIntervals?.month ?: 0
				dayInterval.dayMonth = dayHourIntervals?.dayMonth ?: 0
				dayInterval.dayWeek = dayHourIntervals?.dayWeek ?: 0
				dayInterval.updatedTimestamp = updatedTimestamp
				dayInterval.save()
			}
		}

		private fun updateMonthIntervals(monthsToUpdate: Set<Long>, updatedTimestamp: Long) {
			monthsToUpdate.forEach { monthTimestamp ->
				val utc = TimeZone.getTimeZone("utc")
				val cal = Calendar.getInstance()
				cal.timeZone = utc
				cal.timeInMillis = monthTimestamp * 1000
				cal.add(Calendar.MONTH, 1)
				val monthEndTimestamp = cal.timeInMillis / 1000

				// Combined values of the days within this month
				val monthDayIntervals = SQLite.select(
						Method.sum(DayInterval_Table.steps).`as`("steps"),
						Method.sum(DayInterval_Table.distance).`as`("distance"),
						Method.sum(DayInterval_Table.calories).`as`("calories"),
						Method.sum(DayInterval_Table.activeMinutes).`as`("activeMinutes"),
						DayInterval_Table.year,
						DayInterval_Table.month
				).from(DayInterval::class.java)
						.where(OperatorGroup.clause(DayInterval_Table.timestamp.greaterOrEqual(monthTimestamp))
								.and(DayInterval_Table.timestamp.lessThan(monthEndTimestamp))
						)
						.querySingle() as DayInterval?

				val monthInterval = MonthInterval()
				monthInterval.timestamp = monthTimestamp
				monthInterval.steps = monthDayIntervals?.steps ?: 0
				monthInterval.calories = monthDayIntervals?.calories ?: 0f
				monthInterval.distance = monthDayIntervals?.distance ?: 0f
				monthInterval.activeMinutes = monthDayIntervals?.activeMinutes ?: 0L
				monthInterval.year = monthDayIntervals?.year ?: 0
				monthInterval.month = monthDayIntervals?.month ?: 0
				monthInterval.updatedTimestamp = updatedTimestamp
				monthInterval.save()
			}
		}

		@Throws(IOException::class)
		fun copyStream(source: InputStream, target: OutputStream) {
			val buf = ByteArray(8192)
			var length: Int
			// Copies in 8192-byte chunks until read returns a non-positive count. The streams are
			// not closed here, since callers own them.
			while (source.read(buf).also { length = it } > 0) {
				target.write(buf, 0, length)
			}
		}

		// Stream
		@JvmStatic
		suspend fun openExportStream(context: Context, uri: Uri): OutputStream? = withContext(Dispatchers.IO) {
			// Returns null if the tree URI cannot be opened, the file cannot be found or created,
			// or no output stream is available.
			val dir: DocumentFile = DocumentFile.fromTreeUri(context, uri) ?: return@withContext null

			// An existing export in the folder is reused and overwritten instead of creating a
			// duplicate.
			val file = dir.findFile("StepsAppExport.zip")
					?: dir.createFile("application/zip", "StepsAppExport.zip")
					?: return@withContext null

			val stream = file.uri?.let { context.contentResolver.openOutputStream(it) }
					?: return@withContext null

			val exportFile: File? = createZipExport(context)
			// The whole ZIP is read into memory and written in one call.
			exportFile?.readBytes()?.let { stream.write(it) }

			// The stream is closed before it is returned, so a non-null result only shows that the
			// export was written.
			stream.flush()
			stream.close()
			stream
		}

		// Get CSV files
		@JvmStatic
		suspend fun writeHourlyCsvFile(context: Context): File = withContext(Dispatchers.IO) {
			val data = "date;steps;duration [s];distance [m];calories [kcal]\n" +
					"hourly-activity-data;v1;;;\n" +
					buildCsvString(context)

			// The file is always written to the same path, so each call replaces the previous CSV.
			val dataDirectory = File(context.filesDir, "StepsAppData")
			if (!dataDirectory.exists()) {
				dataDirectory.mkdir()
			}

			val hourlyFile = File(dataDirectory, "activity-export-hourly.csv")
			try {
				val stream = FileOutputStream(hourlyFile)
				stream.write(data.toByteArray())
				stream.close()
			} catch (e: FileNotFoundException) {
				// A write failure is only logged. The file is still returned, and it may be stale
				// or missing.
				timber.log.Timber.e(e)
			}
			hourlyFile
		}

		// ZIP
		@JvmStatic
		suspend fun createZipExport(context: Context): File = withContext(Dispatchers.IO) {
			val files: List<File?> = listOf(
					writeHourlyCsvFile(context)
			)

			val tempFile = File.createTempFile("StepsAppExport_", ".zip")
			tempFile.deleteOnExit()

			ZipOutputStream(BufferedOutputStream(FileOutputStream(tempFile))).use { out ->
				for (file in files) {
					// Files of one byte or less are left out of the archive. The !! throws if an
					// entry in the list is null.
					if (file?.length()!! > 1) {
						FileInputStream(file).use { fi ->
							BufferedInputStream(fi).use { origin ->
								val entry = ZipEntry(file.name)
								out.putNextEntry(entry)
								origin.copyTo(out, 1024)
							}
						}
					}
				}
			}
			tempFile
		}

		// Import
		@JvmStatic
		suspend fun importPickedFile(context: Context, uri: Uri) {
			withContext(Dispatchers.IO) {
				val cr: ContentResolver = context.contentResolver ?: return@withContext

				// Queries only the display name, because the import type is chosen from its
				// extension. Names that end in neither ".zip" nor ".csv" are ignored.
				cr.query(uri, null, null, null, null).use {
					// An unreadable or empty cursor ends the import with no message.
					if (it?.moveToFirst() != true) return@withContext

					try {
						val name = it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))

						if (name.endsWith(".zip")) {
							importZipFromUri(context, uri)
						} else if (name.endsWith(".csv")) {
							importFromUri(context, uri)
						}
					} catch (e: Exception) {
						timber.log.Timber.e(e)
						// Any failure during the import is logged and then shown as a short toast.
						// The toast is posted on the main dispatcher because it touches the UI.
						withContext(Dispatchers.Main) {
							Toast.makeText(context, context.getString(R.string.Error), Toast.LENGTH_SHORT)
									.show()
						}
					}
				}
			}
		}
	}
}
