/*
 * Declares an empty class with no members or behaviour.
 */
package br.com.belvizo.luccastoonplugin.data

class JsonProvider
