/*
 * Checks the school pass interactor for signed-in users against the stub back end: the pending
 * binding, the confirm code, the photo file, the wallets by preset and the school wallet id. Each
 * test builds its own component and signs in first. bindingReset relies on its order of calls,
 * because observeBinding(true) removes a stored photo only when the binding counts as new.
 */
package ru.lorririx.volga.interactor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.datapax.mosobl.R
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.await
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SchoolPassTest {
    // Pending binding, confirm code, the user's photo file, wallets by preset, school wallet id
    @Test fun schoolPass() {
        val c = TestSupport.component()
        TestSupport.signIn(c, "+79001234567")
        val s = c.schoolPassInteractor()
        // For this user the back end has a pending binding, so the result has no photo and the
        // reset flag set.
        val binding = s.observeBinding(true).await().values().single()
        assertEquals(SchoolPassInteractor.BindingResult(7, null, true), binding)
        // The confirm code is checked only as six digits.
        assertTrue(s.observeConfirmCode(7).await().values().single().code.matches(Regex("\\d{6}")))
        val src = File(TestSupport.app.cacheDir, "shot.jpg").apply { writeText("photo") }
        s.savePhoto(src).await().assertComplete()
        val photo = s.getPhoto().await().values().single()
        // savePhoto copies the source content into a file named after the signed-in user's id.
        assertEquals("school_photo_${c.authRepository().account!!.userId}.jpg" to "photo", photo.name to photo.readText())
        c.walletInteractor().addWallet().await()
        // last() takes the final emission of each stream. The two preset lists are joined, preset
        // 1 followed by preset 3.
        val items = s.observeWallets(1).await().values().last() + s.observeWallets(3).await().values().last()
        // After adding a wallet, preset 1 has one and preset 3 does not.
        assertEquals(listOf(1L to true, 3L to false), items.map { it.preset.id to (it.wallet != null) })
        assertEquals(3, s.findSchoolWalletId(1).await().values().single())
        // An unknown preset id fails with NoSchoolException.
        s.findSchoolWalletId(99).await().assertError(SchoolPassInteractor.NoSchoolException::class.java)
        s.deletePhotoByName().await().assertComplete()
        // Deleting removes the same file that getPhoto returned.
        assertFalse(photo.exists())
    }

    // Rule: a new pending binding deletes the stored photo once; the same binding keeps it
    @Test fun bindingReset() {
        val c = TestSupport.component()
        TestSupport.signIn(c, "+79001234567")
        val s = c.schoolPassInteractor()
        val src = File(TestSupport.app.cacheDir, "shot.jpg").apply { writeText("photo") }
        s.savePhoto(src).await()
        val photo = s.getPhoto().await().values().single()
        // observeBinding(false) returns the stored photo without resetting it.
        assertEquals(SchoolPassInteractor.BindingResult(7, photo, false), s.observeBinding(false).await().values().single())
        assertTrue(s.observeBinding(true).await().values().single().isReset)
        // The reset has deleted the photo file.
        assertFalse(photo.exists())
        s.savePhoto(src).await()
        // The same binding seen again keeps the newly saved photo and reports no reset.
        assertEquals(SchoolPassInteractor.BindingResult(7, photo, false), s.observeBinding(true).await().values().single())
    }

    // Error path: a user without a pending binding gets the "no pending" error
    @Test fun noPendingBinding() {
        val c = TestSupport.component()
        TestSupport.signIn(c, "+79990000005")
        // This user has no pending binding, so the error message has to match the
        // school_empty_pending string.
        c.schoolPassInteractor().observeBinding(false).await()
            .assertError { it.message == TestSupport.app.getString(R.string.school_empty_pending) }
    }
}
