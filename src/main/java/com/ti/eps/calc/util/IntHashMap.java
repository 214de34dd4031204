package com.ti.eps.calc.util;

import java.io.PrintStream;

/**
 * This class implements a hashtable, which maps int keys to values. Any object can be used as a value.
 * <p>
 * An instance of <code>IntHashMap</code> has two parameters that affect its performance: <i>initial capacity</i>
 * and <i>load factor</i>. The <i>capacity</i> is the number of <i>buckets</i> in the hash table, and the initial
 * capacity is simply the capacity at the time the hash table is created. Note that the hash table is <i>open</i>:
 * in the case of a "hash collision", a single bucket stores multiple entries, which must be searched sequentially.
 * The <i>load factor</i> is a measure of how full the hash table is allowed to
 * get before its capacity is automatically increased. When the number of entries in the hashtable exceeds the product
 * of the load factor and the current capacity, the capacity is increased by calling the <code>rehash</code> method.
 * <p>
 * Generally, the default load factor (.75) offers a good tradeoff between time and space costs. Higher values
 * decrease the space overhead but increase the time cost to look up an entry (which is reflected when the <code>
 *     get
 * </code>
 * or <code>put
 * </code>
 * methods are used).
 * <p>
 * The initial capacity controls a tradeoff between wasted space and the need for <code>rehash</code> operations,
 * which are time-consuming. No <code>rehash</code> operations will
 * <i>ever
 * </i> occur if the initial
 * capacity is greater than the maximum number of entries the <code>IntHashMap</code> will contain divided by its load
 * factor. However, setting the initial capacity too high can waste space.
 * 
 * @see java.util.Hashtable
 */
public class IntHashMap implements Cloneable
{
   /**
    * The hash table data.
    */
   private Entry[] table;
   /**
    * The total number of entries in the hash table.
    */
   private int size;
   /**
    * The table is rehashed when its size exceeds this threshold. (The value of this field is (int) (capacity *
    * loadFactor).)
    * 
    * @serial
    */
   private int threshold;
   /**
    * The load factor for the hashtable.
    * 
    * @serial
    */
   private float loadFactor;
   /**
    * Clears the sign bit so negative keys still give a non-negative index: -1 & 0x7fffffff =
    * 2147483647, and 2147483647 % 101 = 33.
    */
   private static final int HASH_MASK = 0x7fffffff;

   /**
    * Chain node for one bucket. New entries are pushed at the head of the chain.
    */
   private static class Entry implements Cloneable
   {
      int key;
      Object value;
      Entry next;

      Entry( int key, Object value )
      {
         this.key = key;
         this.value = value;
         this.next = null;
      }

      @Override
      public Object clone()
      {
         // Copies the whole chain recursively but shares the value references, so a very long
         // chain costs one stack frame per entry.
         Entry entry = new Entry( key, value );
         if( next != null )
         {
            entry.next = (Entry) next.clone();
         }
         return entry;
      }

      @Override
      public String toString()
      {
         return key + " => " + value;
      }
   }

   /**
    * Constructs a new, empty hashtable with the specified initial capacity and the specified load factor.
    * 
    * @param initialCapacity
    *           the initial capacity of the hashtable.
    * @param loadFactor
    *           the load factor of the hashtable.
    * @exception IllegalArgumentException
    *               if the initial capacity is not positive, or if the load factor is nonpositive or greater than one.
    */
   public IntHashMap( int initialCapacity, float loadFactor )
   {
      if( initialCapacity <= 0 )
      {
         throw new IllegalArgumentException( "Non-positive capacity: " +
                                             initialCapacity );
      }

      if( loadFactor <= 0 || loadFactor > 1.0F )
      {
         throw new IllegalArgumentException( "Invalid loadFactor"
                                             + loadFactor );

      }

      table = new Entry[initialCapacity];
      // With the defaults, 101 * 0.75 = 75.75, truncated to a threshold of 75.
      threshold = (int) ( initialCapacity * loadFactor );
      this.loadFactor = loadFactor;
   }

   /**
    * Constructs a new, empty hashtable with the specified initial capacity and default load factor.
    * 
    * @param initialCapacity
    *           the initial capacity of the hashtable.
    */
   public IntHashMap( int initialCapacity )
   {
      this( initialCapacity, 0.75F );
   }

   /**
    * Constructs a new, empty hashtable with a default capacity of <code>101</code> and a load factor of
    * <code>0.75</code>.
    */
   public IntHashMap()
   {
      this( 101, 0.75F );
   }

   /**
    * Tests if the specified int is a key in this hashtable.
    * 
    * @param key
    *           possible key.
    * @return <code>true</code> if and only if the specified int is a key in this hashtable.
    * @see #containsValue(Object)
    */
   public boolean containsKey( int key )
   {
      Entry[] tab = table;
      // Same bucket formula as get, put, remove and rehash; all five must agree or lookups miss
      // entries.
      int index = ( key & HASH_MASK ) % tab.length;
      Entry entry = tab[index];

      while( entry != null )
      {
         if( key == entry.key )
         {
            return true;
         }
         entry = entry.next;
      }

      return false;
   }

   /**
    * Returns <code>true</code> if this hashtable maps one or more keys to this value.
    * 
    * @param value
    *           a value to search for, may be <code>null</code>.
    * @return <code>true</code> if and only if some key maps to the <code>value</code> argument in this hashtable as
    *         determined by the equals method; <code>false</code> otherwise.
    * @see #containsKey(int)
    */
   public boolean containsValue( Object value )
   {
      Entry[] tab = table;

      // Null values are matched by identity and others with value.equals. Both branches scan every
      // bucket, so cost grows with capacity, not just size.
      if( value == null )
      {
         for( int counter = 0; counter < tab.length; counter++ )
         {
            for( Entry entry = tab[counter]; entry != null; entry = entry.next )
            {
               if( entry.value == null )
               {
                  return true;
               }
            }
         }
      }
      else
      {
         for( int counter = 0; counter < tab.length; counter++ )
         {
            for( Entry entry = tab[counter]; entry != null; entry = entry.next )
            {
               if( value.equals( entry.value ) )
               {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Returns the value to which the key is mapped in this hashtable.
    * 
    * @param key
    *           a key in the hashtable.
    * @return the value to which the key is mapped in this hashtable; <code>null</code> if the key is not mapped to any
    *         value in this hashtable.
    * @see #put(int, Object)
    */
   public Object get( int key )
   {
      Entry[] tab = table;
      int index = ( key & HASH_MASK ) % tab.length;
      Entry entry = tab[index];

      while( entry != null )
      {
         if( key == entry.key )
         {
            return entry.value;
         }
         entry = entry.next;
      }

      // A null result means either a missing key or a key mapped to null; containsKey tells them
      // apart.
      return null;
   }

   /**
    * Tests if this hashtable maps no keys to values.
    * 
    * @return <code>true</code> if this hashtable maps no keys to values; <code>false</code> otherwise.
    */
   public boolean isEmpty()
   {
      return size == 0;
   }

   /**
    * Maps the specified <code>key</code> to the specified <code>value</code> in this hashtable.
    * <p>
    * The value can be retrieved by calling the <code>get</code> method with a key that is equal to the original key.
    * 
    * @param key
    *           an int.
    * @param value
    *           an object to be associated with the specified key.
    * @return the previous value to which the key was mapped in this hashtable, or <code>null</code> if the key did not
    *         have a previous value.
    * @see #get(int)
    */
   public Object put( int key, Object value )
   {
      // Makes sure key is not already in the hashtable.
      Entry tab[] = table;
      int hashCode = key;
      int index = ( hashCode & HASH_MASK ) % tab.length;
      Entry entry = tab[index];
      Object old = null;

      // Replacing an existing key returns the old value and never changes size or triggers a
      // rehash.
      for( ; entry != null; entry = entry.next )
      {
         if( key == entry.key )
         {
            old = entry.value;
            entry.value = value;
            return old;
         }
      }

      // The check runs before the insert and is strict, so with threshold 75 the table first grows
      // when the 77th distinct key is added (size is 76 then).
      if( size > threshold )
      {
         tab = rehash();
         // The capacity has changed, so the bucket index must be recomputed against the new table.
         index = ( hashCode & HASH_MASK ) % tab.length;
      }

      // Creates the new entry.
      Entry e = new Entry( key, value );
      e.next = tab[index];
      tab[index] = e;
      size++;

      return old;
   }

   /**
    * Removes the key (and its corresponding value) from this hashtable.
    * 
    * @param key
    *           the key that needs to be removed.
    * @return the value to which the key had been mapped in this hashtable, or <code>null</code> if the key did not have a
    *         mapping.
    */
   public Object remove( int key )
   {
      Entry[] tab = table;
      int index = ( key & HASH_MASK ) % tab.length;
      Entry entry = tab[index];
      Entry prev = null;
      Object value = null;

      while( entry != null )
      {
         if( key == entry.key )
         {
            if( prev != null )
            {
               prev.next = entry.next;
            }
            else
            {
               tab[index] = entry.next;
            }
            // Detaches the removed node so it no longer links into the live chain.
            entry.next = null;
            value = entry.value;
            size--;
            break;
         }
         prev = entry;
         entry = entry.next;
      }

      return value;
   }

   /**
    * Clears this hashtable so that it contains no keys.
    */
   public void clear()
   {
      // Capacity is kept; clearing never shrinks the table.
      for( int index = 0; index < table.length; index++ )
      {
         table[index] = null;
      }

      size = 0;
   }

   /**
    * Returns an array of the keys of this hashtable.
    * 
    * @return an array of int values that represents the key table of this hashtable.
    */
   public int[] keys()
   {
      if( size == 0 )
      {
         return new int[0];
      }

      Entry tab[] = table;
      int keyArray[] = new int[size];
      int count = 0;
      try
      {
         // Keys come out in bucket order and then chain order, not in insertion order.
         for( int index = 0; index < tab.length; index++ )
         {
            for( Entry entry = tab[index]; entry != null; entry = entry.next )
            {
               keyArray[count++] = entry.key;
            }
         }
      }
      catch( ArrayIndexOutOfBoundsException e )
      {
      }

      // If fewer entries were walked than size reports, only the keys actually found are returned.
      if( count < size )
      {
         int newKeyArray[] = new int[count];
         if( count > 0 )
         {
            System.arraycopy( keyArray, 0, newKeyArray, 0, count );
         }
         return newKeyArray;
      }

      return keyArray;
   }

   /**
    * Returns the number of keys in this hashtable.
    * 
    * @return the number of keys in this hashtable.
    */
   public int size()
   {
      return size;
   }

   /**
    * Returns the capacity of the hashtable.
    * 
    * @return the capacity of the hashtable
    */
   public int capacity()
   {
      return table.length;
   }

   /**
    * Creates a clone of this hashtable. A shallow copy is made (the values themselves are not cloned in this
    * operation).
    * 
    * @return a clone of the hashtable.
    */
   @Override
   public Object clone()
   {
      try
      {
         IntHashMap t = (IntHashMap) super.clone();
         Entry tab[] = table;
         t.table = new Entry[tab.length];
         for( int index = 0; index < tab.length; index++ )
         {
            // Each chain is copied, so puts and removes on the clone do not reach this table, but
            // both tables share the same value objects.
            t.table[index] = ( tab[index] != null ) ? (Entry) tab[index].clone() : null;
         }
         return t;
      }
      catch( CloneNotSupportedException e )
      {
         // this shouldn't happen, since we are Cloneable
         throw new InternalError();
      }
   }

   /**
    * Prints every entry of this hashtable to the given stream.
    */
   public void dump( PrintStream out )
   {
      Entry tab[] = table;

      for( int index = 0; index < tab.length; index++ )
      {
         for( Entry entry = tab[index]; entry != null; entry = entry.next )
         {
            out.println( entry );
         }
      }
   }

   /**
    * Prints the table size and the size of every non-empty bucket to the given stream.
    */
   public void dumpBucketSizes( PrintStream out )
   {
      Entry tab[] = table;
      out.println( "Table size = " + tab.length );
      for( int index = 0; index < tab.length; index++ )
      {
         int count = 0;
         for( Entry entry = tab[index]; entry != null; entry = entry.next )
         {
            count++;
         }
         if( count > 0 )
         {
            out.println( "Bucket " + index + ": size = " + count );
         }
      }
   }

   /**
    * Rehashes the contents of the hashtable into a hashtable with a larger capacity. This method is called automatically
    * when the number of keys in the hashtable exceeds this hashtable's capacity and load factor.
    */
   private Entry[] rehash()
   {
      int oldCapacity = table.length;
      Entry oldTable[] = table;

      // Capacity grows to 2n+1, which keeps it odd: 101 becomes 203, with a threshold of (int)(203
      // * 0.75) = 152.
      int newCapacity = oldCapacity * 2 + 1;
      Entry newTable[] = new Entry[newCapacity];
      threshold = (int) ( newCapacity * loadFactor );
      // The new table is installed before entries are moved; put continues with the returned
      // array.
      table = newTable;

      for( int i = 0; i < oldCapacity; i++ )
      {
         for( Entry oldEntry = oldTable[i]; oldEntry != null; )
         {
            Entry e = oldEntry;
            oldEntry = oldEntry.next;
            int index = ( e.key & HASH_MASK ) % newCapacity;
            e.next = newTable[index];
            newTable[index] = e;
         }
      }

      return newTable;
   }

}
