/*
 * Wraps one named MIDP RecordStore so callers can work with strings instead of byte arrays. The
 * named constructor opens the store, creating it if needed, and every other method passes through
 * to that one store. Strings go in through getBytes and come back as raw bytes from getRecord,
 * which callers rebuild with new String. close is meant to be the last call: it releases the store
 * and also deletes it when it holds no records.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

//-----------------------------------------------------------------------------

/**
 * This class is used to simplify the common operations performed on
 * RecordStores, such as deleting and saving records.
 */
public class RecordStoreHelper
{

   /**
    * Set only by the named constructor; the no-argument constructor leaves it null, and if opening
    * fails it also stays null.
    */
   RecordStore recordStore = null;

   //--------------------------------------------------------------------------

   public RecordStoreHelper()
   {
   }


   //--------------------------------------------------------------------------

   public RecordStoreHelper(String recordStoreName)
   {
      try {
         // The true flag creates the store when no store of that name exists yet, so a first run
         // starts with an empty store.
         recordStore = RecordStore.openRecordStore(recordStoreName, true);
      } catch (RecordStoreException e) {
         // The failure is only printed, not rethrown, so the caller still gets an object and
         // cannot tell from the constructor that opening failed.
         e.printStackTrace();
      }
   }


   //--------------------------------------------------------------------------

   public void close() throws RecordStoreNotOpenException, RecordStoreException
   {

      //--- If there are no records then delete the RecordStore
      if (recordStore.getNumRecords() == 0) {
         //--- Get the RecordStore name
         String recordStoreName = recordStore.getName();
         //--- Close the RecordStore
         recordStore.closeRecordStore();
         //--- Delete the RecordStore
         RecordStore.deleteRecordStore(recordStoreName);
      } else {
         //--- Close the RecordStore
         recordStore.closeRecordStore();
      }
   }

   //--------------------------------------------------------------------------

   public synchronized void addRecord(String s) throws RecordStoreException {
        // Encodes with the platform default charset; reading back with new String on the same
        // device reverses it.
        byte[] byteArray = s.getBytes();
        try {
          // The store assigns the record ID itself, so in a new store the first record added gets
          // ID 1.
          recordStore.addRecord(byteArray, 0, byteArray.length);
        } catch (RecordStoreException e){
          System.out.println(e);
          e.printStackTrace();
          // Rethrown after logging, so the caller still sees the failure.
          throw e;
        }
   }


   //--------------------------------------------------------------------------

   public synchronized void setRecord(int id, String s) throws RecordStoreNotOpenException, InvalidRecordIDException,
          RecordStoreException, RecordStoreFullException
   {
      byte[] byteArray = s.getBytes();
      // Replaces the whole content of an existing record; the ID must already exist.
      recordStore.setRecord(id, byteArray, 0, byteArray.length);
   }


   //--------------------------------------------------------------------------

   public synchronized RecordEnumeration enumerateRecords() throws RecordStoreNotOpenException
   {
      // With no filter and no comparator, every record is returned in no guaranteed order; true
      // keeps the enumeration in step with later changes to the store.
      return recordStore.enumerateRecords(null, null, true);
   }


   //--------------------------------------------------------------------------

   public synchronized void deleteRecord(int id) throws RecordStoreNotOpenException, InvalidRecordIDException,
          RecordStoreException
   {
      recordStore.deleteRecord(id);
   }


   //--------------------------------------------------------------------------

   public synchronized int getRecordCount() throws RecordStoreNotOpenException, InvalidRecordIDException,
          RecordStoreException
   {
      return recordStore.getNumRecords();
   }


   //--------------------------------------------------------------------------

   public synchronized byte[] getRecord(int id) throws RecordStoreNotOpenException, InvalidRecordIDException,
          RecordStoreException
   {
      return recordStore.getRecord(id);
   }


   //--------------------------------------------------------------------------

}

//-----------------------------------------------------------------------------
