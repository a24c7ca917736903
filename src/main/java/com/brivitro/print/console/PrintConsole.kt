package com.brivitro.print.console

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.room.Room
import com.brivitro.print.console.database.ConsoleDatabase
import com.brivitro.print.console.database.dao.ConsoleDao
import com.brivitro.print.console.database.model.ConsoleTemplate
import com.brivitro.print.core.ext.getApplication
import org.json.JSONArray
import java.util.concurrent.Executors

/**
 * The print console: the templates of each ISV code, kept in the console database, which is filled
 * from the templates shipped in templates.json while it holds none.
 */
class PrintConsole private constructor() {
    /**
     * Dots kept free at the page's right edge: text reaching past it is trimmed.
     */
    var paddingEnd = 0

    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())
    private var application: Application? = null
    private var database: ConsoleDatabase? = null

    /**
     * Reads the templates of isvCode off the main thread and hands them to callback on it; an empty
     * list when they can't be read.
     */
    fun getTemplates(isvCode: String, callback: (List<ConsoleTemplate>) -> Unit) {
        executor.execute {
            val templates = try {
                dao().getTemplates(isvCode)
            } catch (e: Exception) {
                emptyList()
            }
            handler.post { callback(templates) }
        }
    }

    fun getTemplate(isvCode: String, code: String): ConsoleTemplate? = dao().getTemplate(isvCode, code)

    /**
     * The DAO of the running Application's database, filled with the shipped templates first.
     */
    @Synchronized
    private fun dao(): ConsoleDao {
        val app = getApplication()
        if (database == null || application !== app) {
            database = Room.databaseBuilder(app, ConsoleDatabase::class.java, DATABASE_NAME)
                .allowMainThreadQueries()
                .build()
            application = app
        }
        val dao = database!!.getConsoleDao()
        if (dao.getTemplateCount() == 0) {
            dao.insertTemplates(shippedTemplates())
        }
        return dao
    }

    private fun shippedTemplates(): List<ConsoleTemplate> {
        val text = PrintConsole::class.java.getResourceAsStream(TEMPLATES)!!.bufferedReader().use { it.readText() }
        val array = JSONArray(text)
        return (0 until array.length()).map {
            with(array.getJSONObject(it)) {
                ConsoleTemplate(
                    getString("code"),
                    getString("title"),
                    getString("url"),
                    getInt("version"),
                    getJSONObject("content").toString(),
                    if (isNull("joinScript")) null else getString("joinScript"),
                    getString("isvCode"),
                    getBoolean("referenced")
                )
            }
        }
    }

    companion object {
        private const val DATABASE_NAME = "print_console.db"
        private const val TEMPLATES = "templates.json"
        private val console by lazy { PrintConsole() }

        @JvmStatic
        fun getInstance(): PrintConsole = console
    }
}
