/*
 * Prints the package name and the specification and implementation attributes the class loader
 * read from the jar manifest, one tab-aligned line each.
 */
package com.drarozo;

public class ReadVersionInfo
{

 public void print()
 {
    Package mainPkg = ReadVersionInfo.class.getPackage();
    System.out.println("Name:\t\t\t" + mainPkg.getName());
    // A missing manifest attribute, or a class run outside a jar, makes these getters return null,
    // so the line shows "null".
    System.out.println("Specification-Version:\t" + mainPkg.getSpecificationVersion());
    System.out.println("Specification-Title:\t" + mainPkg.getSpecificationTitle());
    System.out.println("Implementation-Vendor:\t" + mainPkg.getImplementationVendor());
    System.out.println("Implementation-Version:\t" + mainPkg.getImplementationVersion());
    System.out.println("Implementation-Title:\t" + mainPkg.getImplementationTitle());
 }

 public static void main(String[] args)
 {
   new ReadVersionInfo().print();
 }

}
