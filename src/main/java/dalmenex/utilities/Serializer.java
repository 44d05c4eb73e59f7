/*
 * Stores a list of objects in a file with Java serialization and reads back those of one class,
 * turning I/O failures into the application's exceptions with user-facing messages.
 * saveObjectsToFile writes each object in list order to one ObjectOutputStream.
 * loadObjectsFromFile reads that stream to its end and keeps the matching objects in the same
 * order.
 */
package dalmenex.utilities;

import dalmenex.throwables.exceptions.InvalidInputException;
import dalmenex.throwables.exceptions.UnexpectedException;
import dalmenex.throwables.uncheckedexceptions.HomeMadeException;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class Serializer {

    /**
     * Returns only objects whose runtime class equals objectClass exactly, so subclass instances
     * are dropped; a file with none gives an empty list. An empty file fails while the stream
     * header is read, before the loop, and is reported as UnexpectedException.
     */
    public static ArrayList<Object> loadObjectsFromFile(Class<?> objectClass, File loadFile) throws InvalidInputException, UnexpectedException {
        ArrayList<Object> requestedObjects = new ArrayList<Object>();
        ObjectInputStream inputStream = null;
        FileInputStream fis = null;

        try {
            ArrayList<Object> allObjects = new ArrayList<Object>();
            fis = new FileInputStream(loadFile);
            inputStream = new ObjectInputStream(fis);
            // Objects are read until the end of the stream is reached
            try {
                // The stream carries no object count, so reading stops at the EOFException thrown
                // after the last object, and filtering happens there.
                while (true) {
                    Object readObject = inputStream.readObject();
                    allObjects.add(readObject);
                }
            } catch (EOFException e) {
                for (Object loadedObject : allObjects) {
                    if (loadedObject.getClass() == objectClass) {
                        requestedObjects.add(loadedObject);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            throw new InvalidInputException("File not found. Please try another file.", "ERROR: File Not Found");
        } catch (IOException ex) {
            throw new UnexpectedException("" + ex.getMessage() + ". Please try " + "again with another file. If that does not work, report this as a bug.", "Unexpected Error");
        } catch (ClassNotFoundException e) {
            throw new InvalidInputException("The file did not contain the necessary information, or the file was corrupt." + " Please try another file.", "ERROR: Information not found");
        } finally {
            // A failure while closing throws HomeMadeException from finally, which replaces any
            // exception already leaving the try block.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (fis != null)
                    fis.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw new HomeMadeException();
            }
        }
        return requestedObjects;
    }

    /**
     * Creates or overwrites saveFile. A path that cannot be opened for writing raises
     * FileNotFoundException and so InvalidInputException. Write failures, including objects that
     * are not serializable, become HomeMadeException.
     */
    public static void saveObjectsToFile(ArrayList<Object> inputObjects, File saveFile) throws InvalidInputException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(saveFile);
            ObjectOutputStream outputStream = new ObjectOutputStream(fos);
            for (Object o : inputObjects) {
                outputStream.writeObject(o);
            }
            outputStream.flush();
            outputStream.close();
            fos.close();
        } catch (FileNotFoundException e) {
            throw new InvalidInputException("File not found. Please try another file.", "ERROR: File Not Found");
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new HomeMadeException();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw new HomeMadeException();
            }
        }
    }
}
