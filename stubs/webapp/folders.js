/*
 * STAND-IN for the folders.js that the pages of tdi.html.tree.HTMLTree load: the original script
 * is not in the repository and no registry serves it. It gives the calls HTMLTree writes
 * (gFld, insFld, insDoc, new Item, initializeDocument, foldersTree) and draws the tree as nested
 * lists. Texts are written as HTML, as HTMLTree hands them on; a non-empty link makes the text a
 * link.
 */
var foldersTree = null;

function gFld(description, hreference, icon) {
  return { desc: description, link: hreference, children: [] };
}

function Item(itemDescription, itemLink) {
  this.desc = itemDescription;
  this.link = itemLink;
}

function insFld(parentFolder, childFolder) {
  parentFolder.children.push(childFolder);
  return childFolder;
}

function insDoc(parentFolder, document) {
  parentFolder.children.push(document);
  return document;
}

function drawNode(node) {
  var text = node.link ? '<a href="' + node.link + '">' + node.desc + '</a>' : node.desc;
  if (!node.children)
    return '<li class="doc">' + text + '</li>';
  var html = '<li class="folder">' + text + '<ul>';
  for (var i = 0; i < node.children.length; i++)
    html += drawNode(node.children[i]);
  return html + '</ul></li>';
}

function initializeDocument() {
  document.write('<ul class="foldersTree">' + drawNode(foldersTree) + '</ul>');
}
