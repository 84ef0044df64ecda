package com.telteno.fsa.ad.wizard.tree;

/** 
 * represents an AD domain
 */
public interface AdDomain extends AdNode {
}
